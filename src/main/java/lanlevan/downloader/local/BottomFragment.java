/*
 * Bottom play bar that mirrors and drives the music service through broadcasts. On view creation
 * it registers a receiver for "MusicService.ACTION_UPDATE" and reads the current index and status
 * from MusicService. If SongCollector holds songs, it shows that song's title, artist, cover and a
 * matching play or pause icon. Button taps send "MusicService.ACTION_CONTROL" broadcasts carrying
 * an integer command, while incoming status broadcasts update the icon, the shown song, the stored
 * status and the play mode. Tapping the bar opens PlayerActivity with these cached values; the
 * receiver is unregistered in onDestroyView, so it lives as long as the view.
 */
package lanlevan.downloader.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.musicpro.downloader.jics.R;
import com.wcl.lib.common.online.MusicModel;

import lanlevan.downloader.beans.ActivityCollector;
import lanlevan.downloader.beans.Song;
import lanlevan.downloader.beans.SongCollector;
import lanlevan.downloader.local.activity.PlayerActivity;
import lanlevan.downloader.player.MusicService;
import lanlevan.downloader.utils.ImageUtils;

public class BottomFragment extends Fragment {
    private ImageView album_icon = null;
    private TextView play_bar_song_name = null;
    private TextView play_bar_song_author = null;
    private ImageButton play_bar_btn_play = null;
    private int current_progress = 0;
    private int current_number = 0;
    /**
     * Holds the last status reported by the service. It starts at 2, the value the receiver
     * handles as stopped, so a first tap on play sends command 0 with current_number.
     */
    private int current_status = 2;//当前播放状态
    /**
     * Play mode after subtracting 8 from the service's value; see case 6 in the receiver.
     */
    private int default_playMode = 0;
    private StatusChangedReceiver statusChangedReceiver = null;
    private Song currentSong = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom, container, false);
        // Registered on each view creation and unregistered when that view is destroyed.
        bindBroadcastReceiver();
        initControlPlayBar(view);

        current_number = MusicService.getCurrent_number();
        current_status = MusicService.getCurrent_status();

        // Guards against an empty collector; getSong expects current_number to index an existing
        // song.
        if (SongCollector.size() != 0) {
            currentSong = SongCollector.getSong(current_number);
            play_bar_song_name.setText(currentSong.getTitle());
            play_bar_song_author.setText(currentSong.getArtist());
            setImage(currentSong);

            // Status 0 is the one the receiver logs as playing, so the button then shows the pause
            // icon; any other status shows the play icon.
            if (current_status == 0) {
                play_bar_btn_play.setBackgroundResource(R.drawable.bottom_pause);
            } else {
                play_bar_btn_play.setBackgroundResource(R.drawable.bottom_play);
            }
        }

        return view;
    }

    /**
     * Picks the cover in this order: a remote image URL loaded by Glide with the default icon as
     * placeholder, then the album art MediaStore returns for the album id, then the default icon.
     * The MediaStore lookup runs once to test for a bitmap and again to set it.
     */
    private void setImage(Song song){
        if (!TextUtils.isEmpty(song.getImageUrl())) {
            Glide.with(getContext()).load(song.getImageUrl()).apply(new RequestOptions().placeholder(R.drawable.default_album_icon)).into(album_icon);
        } else if (ImageUtils.loadCoverFromMediaStore(getContext(), song.getAlbumId()) != null) {
            album_icon.setImageBitmap(ImageUtils.loadCoverFromMediaStore(getContext(), song.getAlbumId()));
        } else {
            album_icon.setImageResource(R.drawable.default_album_icon);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only when a receiver was created, since unregisterReceiver throws for a
        // receiver that is not registered.
        if (statusChangedReceiver != null) {
            getContext().unregisterReceiver(statusChangedReceiver);
        }
    }

    /**
     * 绑定广播接收者statusChangedReceiver,接收各种状态变更的广播
     */
    private void bindBroadcastReceiver() {
        statusChangedReceiver = new StatusChangedReceiver();
        IntentFilter filter = new IntentFilter("MusicService.ACTION_UPDATE");
        getContext().registerReceiver(statusChangedReceiver, filter);
    }

    /**
     * 更新尾部信息
     */
    private void updateBottomMes(final int current_number) {
        // Reads the song from SongCollector at the index the service reports. For songs on the YT
        // platform, the second line shows the album field instead of the artist.
        Song song = SongCollector.getSong(current_number);
        play_bar_song_name.setText(song.getTitle());
        setImage(song);
        if(song.getPlatform()!= MusicModel.Platform.YT){
            play_bar_song_author.setText(song.getArtist());
        }else{
            play_bar_song_author.setText(song.getAlbum());
        }
    }
    private void initControlPlayBar(View view) {
        //初始化控制播放控件:尾部的CONTROL_PLAY_BAR
        View CONTROL_PLAY_BAR = view.findViewById(R.id.play_bar_bottom);
        CONTROL_PLAY_BAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SongCollector.size() != 0) {
                    // Read again, since a delete may have moved the playing song up the list.
                    current_number = MusicService.getCurrent_number();
                    // The extras carry the bar's cached state, including the play mode derived in
                    // the receiver.
                    Intent intent = new Intent(getContext(), PlayerActivity.class);
                    intent.putExtra("current_number", current_number);//当前播放歌曲序号
                    intent.putExtra("current_status", current_status);//当前状态
                    intent.putExtra("current_progress", current_progress);//当前进度
                    intent.putExtra("current_PlayMode", default_playMode);
                    startActivity(intent);
                }

            }
        });

        album_icon = view.findViewById(R.id.album_icon);
        play_bar_song_name = view.findViewById(R.id.play_bar_song_name);

        play_bar_song_author = view.findViewById(R.id.play_bar_song_author);

        play_bar_btn_play = view.findViewById(R.id.play_bar_btn_play);
        play_bar_btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SongCollector.size() != 0) {
                    // The command sent depends on the last status: 0 sends 1, 1 sends 3, and 2
                    // sends 0 with current_number. Any other stored value, such as -1 from a
                    // broadcast without a status, sends nothing.
                    switch (current_status) {
                        case 0:
                            Log.w("DisplayActivity", "歌曲正在播放,点击了play按钮,所以暂停");
                            sendBroadcastOnCommand(1);
                            break;
                        case 1:
                            sendBroadcastOnCommand(3);
                            break;
                        case 2:
                            sendBroadcastOnCommand(0);
                            break;
                    }
                } else {
                    Toast.makeText(getContext(), "本机无歌曲,请下载！", Toast.LENGTH_SHORT).show();

                }
            }
        });

        ImageButton BtnNext = view.findViewById(R.id.play_bar_btn_next);
        BtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SongCollector.size() != 0) {
                    // The next button sends command 5; the bar itself only changes when a status
                    // broadcast comes back.
                    sendBroadcastOnCommand(5);
                } else {
                    Toast.makeText(getContext(), "本机无歌曲,请下载！", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * 发送命令广播:控制Music播放的命令
     */
    private void sendBroadcastOnCommand(int command) {
        Intent intent = new Intent("MusicService.ACTION_CONTROL");
        intent.putExtra("command", command);
        // Only command 0 carries the "number" extra, naming the collector index to play.
        if (command == 0)
            intent.putExtra("number", current_number);
        getContext().sendBroadcast(intent);
    }


    /**
     * Receives the service's status broadcasts on the main thread and keeps the bar's fields and
     * views in step with them.
     */
    class StatusChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", -1);
            // Status 6 only carries a play mode, so it must not overwrite the stored status that
            // the play button relies on.
            if (status != 6) {
                current_status = status;
            }
            switch (status) {
                case 0:
                    Log.w("DisplayActivity", "STATUS_PLAYING");
                    play_bar_btn_play.setBackgroundResource(R.drawable.bottom_pause);//设置按钮背景为暂停键
                    // On playing, the index is read again from MusicService because the song may
                    // have changed, for example after the next command.
                    current_number = MusicService.getCurrent_number();
                    updateBottomMes(current_number);
                    break;
                case 1:
                    Log.w("DisplayActivity", "STATUS_PAUSED");
                    play_bar_btn_play.setBackgroundResource(R.drawable.bottom_play);//设置按钮背景为播放键
                    break;
                case 3:
                    Log.w("DisplayActivity", "STATUS_COMPLETED");
                    break;
                case 6:
                    int PlayMode = intent.getIntExtra("playMode", 8);
                    // The extra defaults to 8, so a missing value gives mode 0; a value of 9 gives
                    // mode 1.
                    default_playMode = PlayMode - 8;
                    break;
                case 2:
                    Log.w("DisplayActivity", "STATUS_STOPPED");
                    // A stopped status closes every activity held by ActivityCollector.
                    ActivityCollector.finishAll();//finish所有的活动
                    break;
            }
        }
    }

}
