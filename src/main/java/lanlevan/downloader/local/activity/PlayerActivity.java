/*
 * Shows the now-playing screen for the song at the index passed in the starting Intent, and
 * controls a playback service only by sending "MusicService.ACTION_CONTROL" broadcasts that carry
 * an integer command. onCreate reads the song from SongCollector and reads position and duration
 * from the service reached through App.getBinder(). It then wires the buttons to send commands.
 * Two inner receivers, registered in onCreate and unregistered in onDestroy, take status and
 * progress broadcasts and update the play/pause icon, isPlay, the seek bar, the times, the title
 * and the cover. Downloads go through an inner MyDownloader subclass whose callbacks toggle the
 * download and share buttons.
 */
package lanlevan.downloader.local.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.musicpro.downloader.jics.R;
import com.wcl.lib.common.online.MusicModel;

import lanlevan.downloader.App;
import lanlevan.downloader.beans.ActivityCollector;
import lanlevan.downloader.beans.BaseActivity;
import lanlevan.downloader.beans.Song;
import lanlevan.downloader.beans.SongCollector;
import lanlevan.downloader.online.MyDownloader;
import lanlevan.downloader.player.MusicService;
import lanlevan.downloader.utils.AdUtils;
import lanlevan.downloader.utils.Constants;
import lanlevan.downloader.utils.ImageUtils;

import java.io.File;

public class PlayerActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener {
    private ImageView albumCover;  //专辑图片
    private ImageButton playPause;  //播放暂停按钮
    private ImageButton download;
    private ImageButton downloaded;
    private ImageButton btn_pre;
    private ImageButton btn_next;
    private ProgressBar progress;
    private ProgressBar downloadProgress;  // 下载的progress bar
    private SeekBar seekBar;
    private Song song;
    private TextView startTime;
    private TextView maxTime;
    private TextView title;
    private TextView textProgress;
    /**
     * Local mirror of whether playback is running. The play/pause click reads it to choose command
     * 1 or 3, and the status receiver and the new-song broadcast set it again.
     */
    private boolean isPlay = false;
    /**
     * Set only by MusicDownload.onDownloadComplete; the share button passes it to shareMusic.
     */
    String downloadPath;
    int current_number;
    /**
     * Read from the Intent with a default of 2; only 0 is treated as playing.
     */
    int current_status;
    private FrameLayout viewPro;
    private ImageView close;
    MusicService.SimplePlayBinder simplePlayBinder;
    private StatusChangedReceiver statusChangedReceiver = null;
    private ProgressBarReceiver progressBarReceiver = null;

    /**
     * Taken from the Intent, then replaced by each progress tick before being written to the seek
     * bar.
     */
    private int current_progress = 0;

    /**
     * A non-empty image URL wins and is loaded with Glide behind a placeholder. Otherwise only
     * local songs try an album cover from the MediaStore. If that returns null, the view keeps
     * whatever image it already showed.
     */
    private void setCover(Song song) {
        if(!TextUtils.isEmpty(song.getImageUrl())){
            Glide.with(this).load(song.getImageUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.default_album_icon))
                    .into(albumCover);
        }else if (song.getType()== Song.Type.LOCAL){
            if (ImageUtils.loadCoverFromMediaStore(this, song.getAlbumId()) != null)
                albumCover.setImageBitmap(ImageUtils.loadCoverFromMediaStore(this, song.getAlbumId()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        overridePendingTransition(R.anim.lzk_player_enter, 0);
        // The binder comes from the application rather than being bound here, and getService() is
        // later called on it without a null check.
        simplePlayBinder = App.getBinder();
        // Receivers are registered before the empty-list return below, so both fields are non-null
        // from here on and onDestroy unregisters them on every path.
        bindBroadcastReceiver();
        albumCover = findViewById(R.id.album_icon);
        title = findViewById(R.id.title);
        playPause = findViewById(R.id.play_pause);
        progress = findViewById(R.id.progress);
        seekBar = findViewById(R.id.sb_progress);
        startTime = findViewById(R.id.tv_current_time);
        maxTime = findViewById(R.id.tv_total_time);
        close = findViewById(R.id.close);
        download = findViewById(R.id.download);

        downloadProgress = findViewById(R.id.progressBar);
        viewPro = findViewById(R.id.view_progress);
        textProgress = findViewById(R.id.text_progress);

        downloaded = findViewById(R.id.downloaded);

        btn_next = findViewById(R.id.play_next);
        btn_pre = findViewById(R.id.play_prev);

        seekBar.setOnSeekBarChangeListener(this);
        // With no songs the screen stays open with only the spinner hidden; no song is read and no
        // click listeners are set.
        if (SongCollector.size() <= 0) {
            progress.setVisibility(View.INVISIBLE);
            return;
        }
        Intent intent = getIntent();
        current_number = intent.getIntExtra("current_number", 0);
        current_status = intent.getIntExtra("current_status", 2);
        current_progress = intent.getIntExtra("current_progress", 0);
        song = SongCollector.getSong(current_number);

            title.setText(song.getTitle());

        progress.setVisibility(View.INVISIBLE);
        // Local songs are already on the device, so the download button is removed.
        if (this.song.getType() == Song.Type.LOCAL)
            this.download.setVisibility(View.GONE);

        setCover(song);

        // status 0 means the service is playing
        if (current_status == 0) {
            playPause.setImageResource(R.drawable.player_pause);
            this.isPlay = true;
        } else {
            playPause.setImageResource(R.drawable.player_play);
            this.isPlay = false;
        }

        // Duration and position are read only when the service has a player; otherwise the seek
        // bar and time labels keep their layout defaults.
        if (simplePlayBinder.getService().getPlayer() != null) {
            int duration = simplePlayBinder.getService().getPlayer().getDuration();
            progress.setMax(duration);
            seekBar.setMax(duration);
            maxTime.setText(Constants.formatTime("mm:ss", duration));
            seekBar.setProgress(MusicService.mediaPlayer.getCurrentPosition());
            startTime.setText(Constants.formatTime("mm:ss", simplePlayBinder.getService()
                    .getPlayer().getCurrentPosition()));
        }

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pre();
            }
        });

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and isPlay flip at once, without waiting for the service; the status
                // receiver sets them again when a broadcast arrives.
                if (isPlay) {
                    // pause
                    sendBroadcastOnCommand(1);
                    playPause.setImageResource(R.drawable.player_play);
                    isPlay = false;
                } else {
                    // resume
                    sendBroadcastOnCommand(3);
                    playPause.setImageResource(R.drawable.player_pause);
                    isPlay = true;
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One tap both requests the ad and starts the download.
                AdUtils.showAd();
                downloadMusic();
            }
        });

        downloaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMusic(downloadPath);
            }
        });
    }

    @Override
    public void finish() {
        // The exit animation is set right after finishing, so it replaces the default close
        // transition.
        super.finish();
        overridePendingTransition(0, R.anim.lzkplayer_exit);
    }

    private void shareMusic(String downloadPath) {
        File shareFile = new File(downloadPath);
        if (!shareFile.exists())
            return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.musicpro.downloader.jics.provider", shareFile);

        } else {
            uri = Uri.fromFile(shareFile);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private void downloadMusic() {
        // Hiding the button right away keeps a second tap from starting another download;
        // onDownloadError shows it again.
        download.setVisibility(View.GONE);
        // The branches differ only in setMsg: YT songs pass id, album and title, and other
        // platforms pass album, artist and title.
        if(song.getPlatform() == MusicModel.Platform.YT){
            MyDownloader myDownloader = new MusicDownload();
            myDownloader.setContex(this);
            myDownloader.setPlatform(song.getPlatform());
            myDownloader.setMsg(song.getId(), song.getAlbum(),song.getTitle());
            myDownloader.setDownloadUrl(song.getDataPath());
            myDownloader.setTitle(song.getTitle());
            myDownloader.setImageUrl(song.getImageUrl());
            myDownloader.download();
        }else {
            MyDownloader myDownloader = new MusicDownload();
            myDownloader.setContex(this);
            myDownloader.setMsg(song.getAlbum(), song.getArtist(),song.getTitle());
            myDownloader.setPlatform(song.getPlatform());
            myDownloader.setDownloadUrl(song.getDataPath());
            myDownloader.setTitle(song.getTitle());
            myDownloader.setImageUrl(song.getImageUrl());
            myDownloader.download();
        }

    }


    /**
     * Download callbacks. Only the error and completion callbacks change the UI, and they write
     * the activity's fields directly.
     */
    class MusicDownload extends MyDownloader{
        @Override
        public void onFileDownloadStarted() {

        }

        @Override
        public void onDownloading(int progress, int downloadedSize) {
        }

        @Override
        public void onDownloadError() {
            download.setVisibility(View.VISIBLE);
        }

        /**
         * Keeps the saved file's path for the `downloaded` share button, hidden until now.
         */
        @Override
        public void onDownloadComplete(String path) {
            downloadPath = path;
            downloaded.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows both user drags and the progress receiver's setProgress calls, since
        // both trigger this listener.
        if (seekBar == this.seekBar) {
            startTime.setText(Constants.formatTime("mm:ss", progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek command is sent once, when the drag ends, carrying the final position rather
        // than every intermediate value.
        if (seekBar == this.seekBar) {
            Intent intent = new Intent("MusicService.ACTION_CONTROL");
            // 11: seek to the chosen position
            intent.putExtra("command", 11);
            intent.putExtra("seekBar_progress", seekBar.getProgress());
            sendBroadcast(intent);
        }
    }

    /**
     * ACTION_UPDATE broadcasts carry a "status" code for the play state; PROGRESS broadcasts carry
     * a "content" code with a position or a duration.
     */
    private void bindBroadcastReceiver() {
        statusChangedReceiver = new StatusChangedReceiver();
        IntentFilter filter = new IntentFilter("MusicService.ACTION_UPDATE");
        this.registerReceiver(statusChangedReceiver, filter);

        progressBarReceiver = new ProgressBarReceiver();
        IntentFilter filter1 = new IntentFilter("MusicService.PROGRESS");
        this.registerReceiver(progressBarReceiver, filter1);
    }

    private void sendBroadcastOnCommand(int command) {
        Intent intent = new Intent("MusicService.ACTION_CONTROL");
        intent.putExtra("command", command);
        // Only command 0 gets a "number" extra, always 0; this screen itself sends only 1, 3, 4, 5
        // and 11.
        if (command == 0)
            intent.putExtra("number", 0);
        sendBroadcast(intent);
    }

    /**
     * next and pre do nothing when SongCollector is empty; otherwise they only send a command, and
     * any song change on screen comes from the content-5 broadcast.
     */
    private void next() {
        if (SongCollector.size() == 0)
            return;
        sendBroadcastOnCommand(5);
    }

    private void pre() {
        if (SongCollector.size() == 0)
            return;
        sendBroadcastOnCommand(4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover an activity destroyed before onCreate reached registration.
        if (progressBarReceiver != null)
            unregisterReceiver(progressBarReceiver);
        if (statusChangedReceiver != null)
            unregisterReceiver(statusChangedReceiver);
    }

    class StatusChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status gives -1, which matches no case and changes nothing.
            int status = intent.getIntExtra("status", -1);
            switch (status) {
                case 3:
                    Log.w("DisplayActivity", "STATUS_COMPLETED");
                    break;
                case 2:
                    Log.w("DisplayActivity", "STATUS_STOPPED");
                    // Status 2 closes every activity tracked by ActivityCollector, not only this
                    // one.
                    ActivityCollector.finishAll();
                    break;
                case 1:
                    playPause.setImageResource(R.drawable.player_play);
                    isPlay = false;
                    break;
                case 0:
                    playPause.setImageResource(R.drawable.player_pause);
                    isPlay = true;
                    break;
                case 6:
                default:
            }
        }

    }

    class ProgressBarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int content = intent.getIntExtra("content", 0);
            switch (content) {
                // progress tick
                case 4:
                    // setProgress fires onProgressChanged, which writes the label from the
                    // broadcast value. The next statement then overwrites the label with the
                    // player's own current position.
                    current_progress = intent.getIntExtra("current_progress", 0);
                    seekBar.setProgress(current_progress);
                    startTime.setText(Constants.formatTime("mm:ss",
                            simplePlayBinder.getService().getPlayer().getCurrentPosition()));
                    break;
                // a new song started
                case 5:
                    // Both maxima are set from the same duration, and the default is 0 when the
                    // extra is absent.
                    int duration = intent.getIntExtra("duration", 0);
                    progress.setMax(duration);
                    // The new song is read from the service rather than SongCollector, so the
                    // title and cover follow what the service is actually playing.
                    song = simplePlayBinder.getService().getSong();
                    setCover(song);
                    isPlay = true;
                    // Any exception here, such as one from a null song, is discarded so the
                    // remaining UI updates still run.
                    try {
                        title.setText(song.getTitle());
                    } catch (Exception e) {
                    }
                    playPause.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    playPause.setImageResource(R.drawable.player_pause);
                    seekBar.setMax(duration);
                    maxTime.setText(Constants.formatTime("mm:ss", duration));
                    break;
                default:
                    break;
            }
        }
    }
}
