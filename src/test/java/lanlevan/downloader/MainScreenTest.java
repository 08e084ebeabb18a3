package lanlevan.downloader;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.musicpro.downloader.jics.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import lanlevan.downloader.beans.FlowLayout;
import lanlevan.downloader.beans.MyMusic;
import lanlevan.downloader.beans.SongCollector;
import lanlevan.downloader.local.activity.DownloadActivity;
import lanlevan.downloader.local.activity.MainActivity;
import lanlevan.downloader.online.activity.SearchActivity;
import lanlevan.downloader.player.MusicService;
import lanlevan.downloader.store.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MainActivity's hot list, chart labels, search entry and drawer items, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.server();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Lets MainActivity's bindService for MusicService get this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicService.class), new ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(null));
    }

    @After
    public void tearDown() {
        // The config is set through a static App call, so it is cleared to keep it from reaching
        // later tests.
        App.setMyMusic(null);
    }

    private MainActivity main(MyMusic config) {
        // Set before building, since MainActivity reads it during setup().
        App.setMyMusic(config);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Checks the next started activity's class and returns the intent. */
    private Intent next(Class<?> cls) {
        // Takes the intent off the queue, so each call checks the next start in order; it fails
        // with a NullPointerException if nothing was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void hotListPlaysARowAndDownloadsFromItsIcon() {
        // Prepared before the taps below, which play a row and then download it.
        TestSupport.mediaInfo();
        TestSupport.bindFileDownloader();
        MyMusic config = new MyMusic();
        // getHot set to 1 makes MainActivity load the hot list, which then holds 20 songs.
        config.getHot = 1;
        RecyclerView list = main(config).findViewById(R.id.rv_hot);
        // Row 1 is bound only after the list has loaded and laid out.
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null, 5000));
        assertEquals(20, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        String title = ((TextView) row.itemView.findViewById(R.id.title)).getText().toString();

        row.itemView.performClick();
        assertTrue(TestSupport.waitFor(() -> MusicService.currentSong != null && title.equals(MusicService.currentSong.getTitle()), 5000));
        // The song streams from the server's /audio/ path.
        assertTrue(MusicService.currentSong.getDataPath().startsWith(System.getProperty("musicpro.server") + "/audio/"));
        row.itemView.performClick(); // a second tap hands on the same 20 songs, not 40
        assertEquals(20, SongCollector.size());

        row.itemView.findViewById(R.id.more_options).performClick();
        // The download is saved in the public Music folder as the row title plus ".mp3".
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), title + ".mp3");
        assertTrue(TestSupport.waitFor(saved::exists, 10000));
    }

    @Test
    public void chartLabelsAndSearchEntryOpenTheSearchScreen() {
        MainActivity main = main(new MyMusic());
        FlowLayout labels = main.findViewById(R.id.flow_layout);
        assertTrue(TestSupport.waitFor(() -> labels.getChildCount() == 15, 5000));
        TextView label = (TextView) labels.getChildAt(3);
        // Any label opens the search screen with its own text as search_key.
        label.performClick();
        assertEquals(label.getText().toString(), next(SearchActivity.class).getStringExtra("search_key"));

        EditText field = main.findViewById(R.id.cet_edit);
        // With the field empty, the search action starts nothing (351).
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(app).getNextStartedActivity());
        field.setText("Harbor");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Harbor", next(SearchActivity.class).getStringExtra("search_key"));
        // The search bar and tv_search open the search screen with an empty key.
        main.findViewById(R.id.search_bar).performClick();
        assertEquals("", next(SearchActivity.class).getStringExtra("search_key"));
        main.findViewById(R.id.tv_search).performClick();
        assertEquals("", next(SearchActivity.class).getStringExtra("search_key"));
    }

    @Test
    public void chartRowWithoutSongOrArtistGivesNoLabel() throws Exception {
        // Three chart rows: one with only a song, one with only an artist, and one with both. Only
        // the last gives a label (379, 380).
        String row = "<li><button class=\"chart-element__wrapper display--flex flex--grow sort--default\"><span class=\"chart-element__information\">%s</span></button></li>";
        String song = "<span class=\"chart-element__information__song text--truncate color--primary\">%s</span>";
        String artist = "<span class=\"chart-element__information__artist text--truncate color--secondary\">%s</span>";
        byte[] page = ("<ol class=\"chart-list__elements\">" + String.format(row, String.format(song, "No Artist"))
                + String.format(row, String.format(artist, "No Song"))
                + String.format(row, String.format(song, "Whole") + String.format(artist, "Row")) + "</ol>").getBytes(UTF_8);
        HttpServer chart = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The path MainActivity requests for the chart, on the server named by musicpro.server.
        chart.createContext("/charts/hot-100", x -> {
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        chart.start();
        System.setProperty("musicpro.server", "http://127.0.0.1:" + chart.getAddress().getPort());
        try {
            FlowLayout labels = main(new MyMusic()).findViewById(R.id.flow_layout);
            assertTrue(TestSupport.waitFor(() -> labels.getChildCount() == 1, 5000));
            assertEquals("Whole", ((TextView) labels.getChildAt(0)).getText().toString());
        } finally {
            chart.stop(0);
            TestSupport.server();
        }
    }

    @Test
    public void flowLayoutLinesUpLabelsForWrappedAndExactSizes() {
        FlowLayout flow = new FlowLayout(app, null);
        // Children of 100x40, 250x20 and 30x10 with zero margins.
        for (int[] size : new int[][]{{100, 40}, {250, 20}, {30, 10}}) {
            flow.addView(new View(app), new ViewGroup.MarginLayoutParams(size[0], size[1]));
        }
        int upTo300 = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST);
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Within 300: 100, then 100+250=350 does not fit, so 250 starts line two, and 250+30=280
        // fits beside it. Line heights are 40 and max(20,10)=20, so the total is 60.
        flow.measure(upTo300, any);
        assertEquals(60, flow.getMeasuredHeight()); // a 40 px line, then a 20 px one
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        flow.layout(0, 0, 300, 200);
        View last = flow.getChildAt(2);
        // The 30 px child sits after the 250 px one on the second line, so it is at left 250 and
        // top 40 (the first line's height).
        assertEquals(List.of(250, 40, 30), List.of(last.getLeft(), last.getTop(), last.getWidth()));
        flow.removeViewAt(1);
        flow.measure(upTo300, any);
        // Without the 250 px child, 100+30=130 fits on one line, 40 tall.
        assertEquals(List.of(130, 40), List.of(flow.getMeasuredWidth(), flow.getMeasuredHeight())); // one line of both
    }

    @Test
    public void drawerOpensDownloadsSharesTheAppAndOpensAbout() throws Exception {
        MyMusic config = new MyMusic();
        MainActivity main = main(config);
        main.findViewById(R.id.downloaded).performClick();
        next(DownloadActivity.class);
        main.findViewById(R.id.about).performClick();
        // The About screen is built from the intent the drawer item started, to check its name and
        // version text.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(AboutActivity.class)).setup().get();
        assertEquals("Music Downloader", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        assertEquals("Version 1.3", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        main.findViewById(R.id.share).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, link.getAction());
        // With the default config, sharing sends the store link as plain text.
        assertEquals("https://play.google.com/store/apps/details?id=com.musicpro.downloader.jics", link.getStringExtra(Intent.EXTRA_TEXT));

        // Off the store, a copy of the APK itself is shared.
        TestSupport.resetFileProvider();
        // Read at click time, so changing the field on the live config is enough without
        // rebuilding the activity.
        config.isOnAppStore = false;
        main.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream is a FileProvider URI.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.musicpro.downloader.jics.provider", uri.getAuthority());
        assertEquals("musicdownloader.apk", uri.getLastPathSegment());
        // The shared file has the same length as the installed APK at sourceDir.
        assertEquals(new File(app.getApplicationInfo().sourceDir).length(), app.getContentResolver().openInputStream(uri).readAllBytes().length);
    }
}
