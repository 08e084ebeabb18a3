/*
 * Robolectric tests that drive the app's download, cover, downloads-list, item-menu and playback
 * flows end to end. Audio and images come from TestSupport's server, the Media provider registered
 * under the media authority answers media store queries and art requests, and PostedNotifications
 * records every notification title. Static state shared between tests (SongCollector,
 * MusicService.currentSong, the recorded titles) is reset in setUp and tearDown. Most checks read
 * results back from disk: frames parses the ID3 tag of a written MP3 so that titles, covers and
 * audio bytes can be compared.
 */
package lanlevan.downloader;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_16;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.musicpro.downloader.jics.R;
import com.wcl.lib.common.online.MusicModel;

import lanlevan.downloader.beans.BaseHolder;
import lanlevan.downloader.beans.HotMusicAdapter;
import lanlevan.downloader.beans.LocalMusicAdapter;
import lanlevan.downloader.beans.Song;
import lanlevan.downloader.beans.SongCollector;
import lanlevan.downloader.local.activity.DownloadActivity;
import lanlevan.downloader.local.activity.MainActivity;
import lanlevan.downloader.local.activity.PlayerActivity;
import lanlevan.downloader.player.MusicService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The Config line installs PostedNotifications for NotificationManager, so every notify in these
 * tests goes through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadTest.PostedNotifications.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The public Music folder, resolved in setUp only after the public directories have been
     * pointed into external storage.
     */
    private File music;

    /**
     * The external storage directory must be set before music is read, or music would resolve to a
     * path the FileProvider's external-path root doesn't cover.
     */
    @Before
    public void setUp() {
        // As on a device, the Music folder lies in external storage (FileProvider's external-path root).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        TestSupport.resetFileProvider();
        // The titles list is static, so without this line a test would also see the notifications
        // of earlier tests.
        PostedNotifications.titles.clear();
        music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    /**
     * SongCollector and MusicService.currentSong are static and outlive a test; a leftover
     * currentSong would, for example, make a later delete look like deleting the playing song.
     */
    @After
    public void tearDown() {
        MusicService.currentSong = null;
        SongCollector.clear();
    }

    @Test
    public void playerScreenDownloadsTaggedMp3WithCoverAndSharesIt() throws Exception {
        String base = TestSupport.server().baseUrl();
        TestSupport.bindFileDownloader();
        // The service is created first and its binder handed to App, so PlayerActivity finds a
        // player when it is built.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        App.setSimplePlayBinder((MusicService.SimplePlayBinder) service.onBind(new Intent(app, MusicService.class)));
        SongCollector.setSongsList(new ArrayList<>(List.of(online("Player Song", base + "/audio/1001.mp3", base + "/image/1001.jpg"))));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        View share = player.findViewById(R.id.downloaded);
        // The share button stays hidden until the song has been downloaded.
        assertEquals(View.GONE, share.getVisibility());

        player.findViewById(R.id.download).performClick();
        // The download runs off the main thread, so the test polls for up to 20000 ms until share
        // becomes visible.
        assertTrue(TestSupport.waitFor(() -> share.getVisibility() == View.VISIBLE, 20000));
        // One progress notification is posted per progress callback, and how many come depends on timing.
        assertEquals(List.of("Player Song Downloading...", "Player Song Download Complete"),
                PostedNotifications.titles.stream().distinct().collect(Collectors.toList()));
        // The file is named after the song title and placed in the Music folder.
        Map<String, byte[]> tag = frames(new File(music, "Player Song.mp3"));
        assertEquals("Player Song", text(tag.get("TIT2")));
        assertEquals("Artist", text(tag.get("TPE1")));
        assertEquals("Album", text(tag.get("TALB")));
        byte[] apic = tag.get("APIC"); // encoding 0, "image/jpeg\0", front cover 3, empty description, JPEG
        // 1 encoding byte + 10 characters of image/jpeg + its NUL + picture type 3 + the empty
        // description's NUL make the 14 bytes before the image data.
        assertEquals("\0image/jpeg\0\3\0", new String(apic, 0, 14, ISO_8859_1));
        // Bytes 14 and 15 must be the JPEG start marker, so the cover follows the header directly.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOfRange(apic, 14, 16));
        try (InputStream in = new URL(base + "/audio/1001.mp3").openStream()) {
            // The audio after the tag must equal the served file byte for byte, so tagging neither
            // cut nor changed it.
            assertArrayEquals(in.readAllBytes(), tag.get("audio"));
        }

        share.performClick();
        // The started activity carries the actual send intent in EXTRA_INTENT, and its
        // EXTRA_STREAM is the shared file.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.musicpro.downloader.jics.provider", uri.getAuthority());
        // The URI must come from the app's own provider authority and point at the downloaded
        // file.
        assertTrue(uri.getPath().endsWith("/Player Song.mp3"));
    }

    @Test
    public void hotListDownloadWithoutImageHasNoCoverAndIsNotRepeated() throws Exception {
        String base = TestSupport.server().baseUrl();
        TestSupport.bindFileDownloader();
        // The cover URL lies under /fail/, and the test expects the tag to come out without an
        // APIC frame.
        Song song = online("Hot Song", base + "/audio/1002.mp3", base + "/fail/1002.jpg");
        HotMusicAdapter adapter = new HotMusicAdapter(app, List.of(song), R.layout.lzk_local_song_list_item);
        // A row is created and bound by hand with a plain FrameLayout as parent, so no
        // RecyclerView is needed.
        BaseHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        File mp3 = new File(music, "Hot Song.mp3");

        row.itemView.findViewById(R.id.more_options).performClick();
        assertTrue(TestSupport.waitFor(() -> PostedNotifications.titles.contains("Hot Song Download Complete"), 20000));
        Map<String, byte[]> tag = frames(mp3);
        assertEquals("Hot Song", text(tag.get("TIT2")));
        assertNull(tag.get("APIC"));

        row.itemView.findViewById(R.id.more_options).performClick();
        assertTrue(ShadowToast.showedToast("You have already downloaded this song"));
        // The second tap must only show the toast: the audio length staying the same shows the
        // file was neither written again nor appended to.
        assertEquals(tag.get("audio").length, frames(mp3).get("audio").length);

        // A title in another script names its own file.
        adapter.setDatas(List.of(online("Ночной паром", base + "/audio/1003.mp3", null)));
        // The same holder is bound again to the new data, just as a recycled row would be.
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.more_options).performClick();
        assertTrue(TestSupport.waitFor(() -> PostedNotifications.titles.contains("Ночной паром Download Complete"), 20000));
        // The Cyrillic title must name the file and survive the UTF-16 TIT2 frame unchanged.
        assertEquals("Ночной паром", text(frames(new File(music, "Ночной паром.mp3")).get("TIT2")));
    }

    @Test
    public void recycledDownloadRowLosesTheCoverItShowedAndArtStreamsAreClosed() throws Exception {
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        // Media.openFile maps album id 7 to cacheDir/albumart/7.jpg, so this file becomes album
        // 7's art.
        File art = new File(app.getCacheDir(), "albumart/7.jpg");
        art.getParentFile().mkdirs();
        try (InputStream in = new URL(TestSupport.server().baseUrl() + "/image/1001.jpg").openStream()) {
            Files.copy(in, art.toPath());
        }
        Song withArt = online("Song A", null, null);
        withArt.setAlbumId(7);
        // Song B keeps its default album id, for which Media finds no art file.
        LocalMusicAdapter adapter = new LocalMusicAdapter(app, List.of(withArt, online("Song B", null, null)), R.layout.lzk_local_song_list_item);
        BaseHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        ImageView cover = row.itemView.findViewById(R.id.song_image);
        adapter.onBindViewHolder(row, 0);
        // The test expects the decoded served cover, 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        for (ParcelFileDescriptor handed : media.art) {
            // Every descriptor Media handed out must be closed after the bind, so art streams
            // aren't leaked.
            assertFalse(handed.getFileDescriptor().valid());
        }
        adapter.onBindViewHolder(row, 1);
        // Rebinding the same holder to Song B, which has no art, must replace Song A's cover with
        // the default icon instead of leaving it shown.
        assertEquals(48, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth()); // default_album_icon
    }

    @Test
    public void downloadsScreenListsMusicFolderSongsAndPlaysTap() throws Exception {
        RecyclerView list = downloads();
        // Only A, B and C lie in the Music folder; Song D, in Download, must be left out.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Song A", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("Song B", ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString());

        row(list, 1).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The most recent broadcast is the one the tap sent.
        Intent play = sent.get(sent.size() - 1);
        assertEquals("MusicService.ACTION_CONTROL", play.getAction());
        assertEquals(0, play.getIntExtra("command", -1));
        // The index sent with command 0 must select Song B in SongCollector, so the list and
        // SongCollector agree on positions.
        assertEquals("Song B", SongCollector.getSong(play.getIntExtra("number", -1)).getTitle());
    }

    @Test
    public void itemMenuSharesSetsRingtoneAndDeletes() throws Exception {
        RecyclerView list = downloads();
        DownloadActivity activity = (DownloadActivity) list.getContext();
        menu(list, 0, 0);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing from the list must hand out a content URI, not a file path.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // With the write-settings app op refused, Set Ringtone must send the user to the
        // permission screen and leave the ringtone unset.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        menu(list, 0, 1);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        menu(list, 0, 1);
        // With the op allowed, the ringtone becomes the media URI of row _id 1, Song A's row in
        // downloads().
        assertEquals("content://media/external/audio/media/1", Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));

        // A separate Song titled Song A is set as the current song, and the test expects the
        // delete to be refused.
        MusicService.currentSong = online("Song A", null, null);
        menu(list, 0, 2);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("You cannot delete the song that is playing"));
        assertTrue(new File(music, "Song A.mp3").exists());
        MusicService.currentSong = null;
        menu(list, 1, 2);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete Song B ?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(music, "Song B.mp3").exists());
        // After deleting Song B its file is gone and the list shrinks from 3 rows to 2.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void deletingASongAboveThePlayingOneKeepsBarPlayerAndNextOnIt() throws Exception {
        TestSupport.mediaInfo();
        TestSupport.server();
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        // Any bindService call for MusicService now receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.get().onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = downloads();
        // Tapping row 2 plays Song C; idling the main looper lets the broadcast, preparation and
        // start run.
        row(list, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        menu(list, 0, 2);
        // Deleting Song A moves Song C from index 2 to index 1 of the list.
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(music, "Song A.mp3").exists());
        assertEquals("Song C", ((TextView) main.findViewById(R.id.play_bar_song_name)).getText().toString());

        main.findViewById(R.id.play_bar_bottom).performClick();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Song C", ((TextView) player.findViewById(R.id.title)).getText().toString());
        // The list is now B, C, so the index found from the song is 1 and next gives (1 + 1) % 2 =
        // 0, Song B; the index 2 saved in play() would give (2 + 1) % 2 = 1, Song C again.
        player.findViewById(R.id.play_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Song B", MusicService.currentSong.getTitle());
        assertTrue(MusicService.mediaPlayer.isPlaying());
        // onDestroy releases the static player and sets it to null, so later tests don't inherit a
        // playing MediaPlayer.
        service.destroy();
    }

    @Test
    public void folderItemCopiesMusicToClipboard() throws Exception {
        DownloadActivity activity = (DownloadActivity) downloads().getContext();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_activity_download);
        // The Folder action opens a dialog, and the test expects its negative button to copy the
        // folder name, Music, to the clipboard.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.folder, 0));
        click(AlertDialog.BUTTON_NEGATIVE);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("Music", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Stand-in for the device's media provider: one SQLite table of audio rows, and album art files. */
    public static class Media extends ContentProvider {
        /**
         * create(null) opens an in-memory database, so every provider instance starts empty.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);
        /**
         * Every descriptor openFile hands out is kept here, so a test can check afterwards that
         * each one was closed.
         */
        final List<ParcelFileDescriptor> art = new ArrayList<>();

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, is_music INT, title TEXT, artist TEXT, album TEXT,"
                    + " album_id INT, _data TEXT, _display_name TEXT, _size INT, duration INT, date_added INT, is_ringtone INT, is_alarm INT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored: every query reads the audio table.
            return db.query("audio", projection, selection, args, null, null, order);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The selection is ignored and the last path segment is taken as _id, so an update of
            // .../media/1 changes row 1.
            return db.update("audio", values, "_id=?", new String[]{uri.getLastPathSegment()});
        }

        /** An album's art as the device hands it: a read-only descriptor of its art file, if it has one. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Album id 7 maps to cacheDir/albumart/7.jpg; when no such file exists, open throws
            // FileNotFoundException and nothing is recorded.
            File file = new File(getContext().getCacheDir(), "albumart/" + uri.getLastPathSegment() + ".jpg");
            ParcelFileDescriptor handed = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            art.add(handed);
            return handed;
        }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    /** Songs A, B and C in the Music folder, D in Download; the DownloadActivity's list once shown. */
    private RecyclerView downloads() throws Exception {
        // A new provider is registered on each call, so every test starts from an empty table.
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        File other = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String[][] rows = {{"Song A", music.getPath()}, {"Song B", music.getPath()}, {"Song C", music.getPath()},
                {"Song D", other.getPath()}};
        for (int i = 0; i < rows.length; i++) {
            File file = new File(rows[i][1], rows[i][0] + ".mp3");
            file.getParentFile().mkdirs();
            // Three bytes are enough for a file to exist and be listed, shared or deleted; none of
            // it is decoded as audio.
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            ContentValues v = new ContentValues();
            // Ids run from 1 to 4 in row order, so Song A is row 1.
            v.put("_id", i + 1);
            v.put("is_music", 1);
            v.put("title", rows[i][0]);
            v.put("_data", file.getPath());
            // date_added falls from 10 for Song A down to 7 for Song D.
            v.put("date_added", 10 - i);
            media.db.insert("audio", null, v);
        }
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // Work posted to the main looper while the activity starts has to run before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that isn't laid out, so the
        // position must be one that is shown.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens a row's item menu and picks Share (0), Set Ringtone (1) or Delete (2). */
    private static void menu(RecyclerView list, int position, int which) {
        row(list, position).findViewById(R.id.more_options).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        // The chosen action runs its posted work before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the latest dialog; its handler runs on the main looper. */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an online Song with fixed artist and album; url and image may be null for tests that
     * never download it.
     */
    private static Song online(String title, String url, String image) {
        Song song = new Song();
        song.setTitle(title);
        song.setArtist("Artist");
        song.setAlbum("Album");
        song.setDataPath(url);
        song.setImageUrl(image);
        song.setType(Song.Type.ONLINE);
        song.setPlatform(MusicModel.Platform.JMD);
        return song;
    }

    /** Keeps the title of each notification posted, where Robolectric keeps only the latest of each id. */
    @Implements(NotificationManager.class)
    public static class PostedNotifications extends ShadowNotificationManager {
        /**
         * Static so the test methods can read it; setUp clears it before each test.
         */
        static final List<String> titles = new ArrayList<>();

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
            // The superclass still gets the call, so the usual shadow records stay intact.
            super.notify(tag, id, notification);
        }
    }

    /** The ID3v2.3 frames of a file by id (text frames: encoding byte + UTF-16), and "audio": the bytes after the tag. */
    private static Map<String, byte[]> frames(File file) throws Exception {
        byte[] d = Files.readAllBytes(file.toPath());
        // A file must start with ID3 followed by major version 3.
        assertEquals("ID3\3", new String(d, 0, 4, ISO_8859_1));
        // The tag size is syncsafe, 7 bits per byte, and excludes the 10-byte header: bytes 0, 0,
        // 2, 1 give 2 << 7 | 1 = 257, so the tag ends at 267.
        int end = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | d[9] & 0x7f);
        Map<String, byte[]> frames = new HashMap<>();
        // Each frame has a 10-byte header (4-byte id, 4-byte size, 2 flag bytes), and the next
        // frame starts right after its data.
        for (int i = 10, n; i < end; i += 10 + n) {
            // In version 2.3 the frame size is a plain big-endian int, which is ByteBuffer's
            // default byte order.
            n = ByteBuffer.wrap(d, i + 4, 4).getInt();
            frames.put(new String(d, i, 4, ISO_8859_1), Arrays.copyOfRange(d, i + 10, i + 10 + n));
        }
        // Everything after the tag is the audio.
        frames.put("audio", Arrays.copyOfRange(d, end, d.length));
        return frames;
    }

    private static String text(byte[] frame) {
        // Encoding byte 1 means UTF-16 text that begins with a byte order mark, which the UTF_16
        // charset reads and drops.
        assertEquals(1, frame[0]);
        return new String(frame, 1, frame.length - 1, UTF_16);
    }
}
