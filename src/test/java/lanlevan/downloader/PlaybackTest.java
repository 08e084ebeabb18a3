/*
 * Robolectric tests that play three local songs through MusicService and check that each control
 * reaches the service and that each screen follows it. setUp creates the service, hands its binder
 * to any bindService call for MusicService, and puts One, Two and Three into SongCollector. The
 * tests then act through the "MusicService.ACTION_CONTROL" broadcast, the bottom bar of
 * MainActivity, the buttons and seek bar of PlayerActivity, and the headset key. After each action
 * the paused main looper is idled so posted work runs. They then check the shadow MediaPlayer's
 * state and source and the texts and drawables on screen.
 */
package lanlevan.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.musicpro.downloader.jics.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lanlevan.downloader.beans.Song;
import lanlevan.downloader.beans.SongCollector;
import lanlevan.downloader.local.activity.MainActivity;
import lanlevan.downloader.local.activity.PlayerActivity;
import lanlevan.downloader.player.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.util.DataSource;

/** MusicService driven by broadcasts, the bottom bar, the player screen and the headset key. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private Application app;
    /**
     * The controller of the service under test. tearDown destroys it, so a test that destroys it
     * itself has to build a new one.
     */
    private ServiceController<MusicService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every data source gets a length of 180000 ms. The 03:00 total, the seek bar maximum and
        // the 181000 ms wait for a song's end all follow from this.
        TestSupport.mediaInfo();
        TestSupport.server();
        // With the storage permissions already granted, permission checks pass and no request is
        // made.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.get().onBind(null));
        List<Song> songs = new ArrayList<>();
        // The list order fixes the indexes the commands use: 0 is One, 1 is Two and 2 is Three.
        for (String name : new String[]{"One", "Two", "Three"}) {
            Song song = new Song();
            song.setTitle(name);
            song.setArtist(name + " Band");
            song.setDataPath("/sdcard/Music/" + name + ".mp3");
            song.setType(Song.Type.LOCAL);
            songs.add(song);
        }
        SongCollector.setSongsList(songs);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void send(int command, String key, int value) {
        // idle(0) afterwards runs the broadcast delivery and whatever it posts, so the player's
        // state can be asserted straight after.
        app.sendBroadcast(new Intent("MusicService.ACTION_CONTROL").putExtra("command", command).putExtra(key, value));
        idle(0);
    }

    private void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every message due by then;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The title of the song playing, once its dataPath is checked to be the player's source. */
    private String playing() {
        assertTrue(MusicService.mediaPlayer.isPlaying());
        // The shadow keeps its source as a DataSource, so the path is wrapped the same way before
        // comparing. This makes the returned title that of the file actually loaded.
        assertEquals(DataSource.toDataSource(MusicService.currentSong.getDataPath()), shadowOf(MusicService.mediaPlayer).getDataSource());
        return MusicService.currentSong.getTitle();
    }

    private int background(Activity activity, int id) {
        // getCreatedFromResId gives the drawable resource the background was inflated from, so it
        // can be compared with R.drawable ids.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void commandPlaysSongAndBottomBarControlsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(service.get(), App.getBinder().getService());
        // Command 0 with number 1 is expected to play index 1, so "Two".
        send(0, "number", 1);
        assertEquals("Two", playing());
        assertEquals("Two", text(main, R.id.play_bar_song_name));
        assertEquals("Two Band", text(main, R.id.play_bar_song_author));
        assertEquals(R.drawable.bottom_pause, background(main, R.id.play_bar_btn_play));

        // The same button toggles playback: the first click pauses and shows bottom_play, and the
        // second click resumes the same song.
        main.findViewById(R.id.play_bar_btn_play).performClick();
        idle(0);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.bottom_play, background(main, R.id.play_bar_btn_play));
        main.findViewById(R.id.play_bar_btn_play).performClick();
        idle(0);
        assertEquals("Two", playing());

        main.findViewById(R.id.play_bar_btn_next).performClick();
        idle(0);
        assertEquals("Three", playing());
        assertEquals("Three", text(main, R.id.play_bar_song_name));
        // A finished song goes on to the next one, from the last back to the first.
        idle(181000);
        assertEquals("One", playing());
    }

    @Test
    public void playerScreenFollowsAndControlsTheServiceAndStopClosesAll() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        send(0, "number", 0);
        main.findViewById(R.id.play_bar_bottom).performClick();
        // Robolectric records the started intent without launching it, so the test builds
        // PlayerActivity from that intent itself.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        assertEquals("One", text(player, R.id.title));
        assertEquals("03:00", text(player, R.id.tv_total_time));

        // The shadow player's position moves with the looper clock, so 2000 ms of idling gives
        // progress 2000, shown as "00:02".
        idle(2000);
        SeekBar seekBar = player.findViewById(R.id.sb_progress);
        assertEquals(180000, seekBar.getMax());
        assertEquals(2000, seekBar.getProgress());
        assertEquals("00:02", text(player, R.id.tv_current_time));

        // setProgress alone does not seek. Calling onStopTrackingTouch, as at the end of a drag,
        // makes the player seek to 65000 ms, shown as "01:05".
        seekBar.setProgress(65000);
        player.onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(65000, MusicService.mediaPlayer.getCurrentPosition());
        assertEquals("01:05", text(player, R.id.tv_current_time));

        player.findViewById(R.id.play_pause).performClick();
        idle(0);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        player.findViewById(R.id.play_pause).performClick();
        idle(0);
        assertEquals("One", playing());

        player.findViewById(R.id.play_next).performClick();
        idle(0);
        assertEquals("Two", playing());
        assertEquals("Two", text(player, R.id.title));
        // From Two, previous goes back to index 0, and the player screen's title follows it.
        player.findViewById(R.id.play_prev).performClick();
        idle(0);
        assertEquals("One", playing());
        assertEquals("One", text(player, R.id.title));

        // Stopping the service broadcasts status 2, which closes every collected activity.
        service.destroy();
        // Running the looper delivers the stop broadcast to both activities.
        idle(0);
        assertTrue(player.isFinishing());
        assertTrue(main.isFinishing());
        // A fresh service is built so that tearDown destroys a live one rather than the one
        // already destroyed.
        service = Robolectric.buildService(MusicService.class).create();
    }

    @Test
    public void headsetKeyPausesAndResumesTheServicesSong() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        send(0, "number", 2);
        // The same key event is sent twice: the first press pauses and the second resumes the song
        // at index 2.
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        main.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, key);
        idle(0);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        main.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, key);
        idle(0);
        assertEquals("Three", playing());
    }
}
