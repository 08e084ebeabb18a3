package lanlevan.downloader;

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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.musicpro.downloader.jics.R;

import java.io.File;

import lanlevan.downloader.beans.FlowLayout;
import lanlevan.downloader.beans.MyMusic;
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
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicService.class), new ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(null));
    }

    @After
    public void tearDown() {
        App.setMyMusic(null);
    }

    private MainActivity main(MyMusic config) {
        App.setMyMusic(config);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Checks the next started activity's class and returns the intent. */
    private Intent next(Class<?> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void hotListPlaysARowAndDownloadsFromItsIcon() {
        TestSupport.mediaInfo();
        TestSupport.bindFileDownloader();
        MyMusic config = new MyMusic();
        config.getHot = 1;
        RecyclerView list = main(config).findViewById(R.id.rv_hot);
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null, 5000));
        assertEquals(20, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        String title = ((TextView) row.itemView.findViewById(R.id.title)).getText().toString();

        row.itemView.performClick();
        assertTrue(TestSupport.waitFor(() -> MusicService.currentSong != null && title.equals(MusicService.currentSong.getTitle()), 5000));
        assertTrue(MusicService.currentSong.getDataPath().startsWith(System.getProperty("musicpro.server") + "/audio/"));

        row.itemView.findViewById(R.id.more_options).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), title + ".mp3");
        assertTrue(TestSupport.waitFor(saved::exists, 10000));
    }

    @Test
    public void chartLabelsAndSearchEntryOpenTheSearchScreen() {
        MainActivity main = main(new MyMusic());
        FlowLayout labels = main.findViewById(R.id.flow_layout);
        assertTrue(TestSupport.waitFor(() -> labels.getChildCount() == 15, 5000));
        TextView label = (TextView) labels.getChildAt(3);
        label.performClick();
        assertEquals(label.getText().toString(), next(SearchActivity.class).getStringExtra("search_key"));

        EditText field = main.findViewById(R.id.cet_edit);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(app).getNextStartedActivity());
        field.setText("Harbor");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Harbor", next(SearchActivity.class).getStringExtra("search_key"));
        main.findViewById(R.id.search_bar).performClick();
        assertEquals("", next(SearchActivity.class).getStringExtra("search_key"));
        main.findViewById(R.id.tv_search).performClick();
        assertEquals("", next(SearchActivity.class).getStringExtra("search_key"));
    }

    @Test
    public void drawerOpensDownloadsSharesTheAppAndOpensAbout() throws Exception {
        MyMusic config = new MyMusic();
        MainActivity main = main(config);
        main.findViewById(R.id.downloaded).performClick();
        next(DownloadActivity.class);
        main.findViewById(R.id.about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(AboutActivity.class)).setup().get();
        assertEquals("Music Downloader", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        assertEquals("Version 1.3", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        main.findViewById(R.id.share).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.musicpro.downloader.jics", link.getStringExtra(Intent.EXTRA_TEXT));

        // Off the store, a copy of the APK itself is shared.
        TestSupport.resetFileProvider();
        config.isOnAppStore = false;
        main.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.musicpro.downloader.jics.provider", uri.getAuthority());
        assertEquals("musicdownloader.apk", uri.getLastPathSegment());
        assertEquals(new File(app.getApplicationInfo().sourceDir).length(), app.getContentResolver().openInputStream(uri).readAllBytes().length);
    }
}
