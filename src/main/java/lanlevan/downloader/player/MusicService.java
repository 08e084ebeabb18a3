package lanlevan.downloader.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import lanlevan.downloader.beans.Song;
import lanlevan.downloader.beans.SongCollector;

import java.io.IOException;

/**
 * Plays SongCollector's songs with one MediaPlayer. It obeys "MusicService.ACTION_CONTROL"
 * commands (0 play `number`, 1 pause, 3 resume, 4 previous, 5 next, 11 seek to
 * `seekBar_progress`) and broadcasts "MusicService.ACTION_UPDATE" with `status` (0 playing,
 * 1 paused, 2 stopped, 3 completed) and "MusicService.PROGRESS" with `content` 5 + `duration`
 * when a song starts, `content` 4 + `current_progress` each second while it plays.
 */
public class MusicService extends Service {
    public static Song currentSong;
    public static MediaPlayer mediaPlayer;
    private static int current_number = 0;
    private static int current_status = 2;
    private final SimplePlayBinder binder = new SimplePlayBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra("command", -1)) {
                case 0:
                    play(intent.getIntExtra("number", 0));
                    break;
                case 1:
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        sendStatus(1);
                    }
                    break;
                case 3:
                    if (current_status == 1) {
                        mediaPlayer.start();
                        sendStatus(0);
                    }
                    break;
                case 4:
                    play((getCurrent_number() - 1 + SongCollector.size()) % SongCollector.size());
                    break;
                case 5:
                    play((getCurrent_number() + 1) % SongCollector.size());
                    break;
                case 11:
                    if (current_status == 0 || current_status == 1)
                        mediaPlayer.seekTo(intent.getIntExtra("seekBar_progress", 0));
                    break;
            }
        }
    };
    /** Sends the position once a second while a song plays. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (current_status != 0)
                return;
            Intent intent = new Intent("MusicService.PROGRESS");
            intent.putExtra("content", 4);
            intent.putExtra("current_progress", mediaPlayer.getCurrentPosition());
            sendBroadcast(intent);
            handler.postDelayed(this, 1000);
        }
    };

    public class SimplePlayBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * The playing song's index, found again from the song, because a delete may have shortened the
     * list before it since play().
     */
    public static int getCurrent_number() {
        int index = SongCollector.getSongsList().indexOf(currentSong);
        return index >= 0 ? index : current_number;
    }

    public static int getCurrent_status() {
        return current_status;
    }

    /** Null until the first song is played. */
    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }

    public Song getSong() {
        return currentSong;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(controlReceiver, new IntentFilter("MusicService.ACTION_CONTROL"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Prepares the song asynchronously; it starts in onPrepared. An index outside the list is
     * ignored. A song that fails to load is reported by onError, which ends there instead of
     * going on to onCompletion, so a broken song is not retried in a loop.
     */
    private void play(int number) {
        if (number < 0 || number >= SongCollector.size())
            return;
        handler.removeCallbacks(tick);
        current_number = number;
        currentSong = SongCollector.getSong(number);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    Intent intent = new Intent("MusicService.PROGRESS");
                    intent.putExtra("content", 5);
                    intent.putExtra("duration", mp.getDuration());
                    sendBroadcast(intent);
                    sendStatus(0);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    sendStatus(3);
                    play((getCurrent_number() + 1) % SongCollector.size());
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return true;
                }
            });
        }
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(currentSong.getDataPath());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Stores the status, broadcasts it and (re)starts the progress tick when playing. */
    private void sendStatus(int status) {
        current_status = status;
        Intent intent = new Intent("MusicService.ACTION_UPDATE");
        intent.putExtra("status", status);
        sendBroadcast(intent);
        handler.removeCallbacks(tick);
        if (status == 0)
            handler.postDelayed(tick, 1000);
    }

    /** Releases the player and broadcasts the stop, which closes the collected activities. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(controlReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        sendStatus(2);
    }
}
