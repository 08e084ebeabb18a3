package lanlevan.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.musicpro.downloader.jics.R;
import com.wcl.lib.common.online.MusicModel;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lanlevan.downloader.beans.MyMusic;
import lanlevan.downloader.beans.SongCollector;
import lanlevan.downloader.online.activity.SearchActivity;
import lanlevan.downloader.online.adapter.OnlineAdapter;
import lanlevan.downloader.online.fragments.BaseMusicFragment;
import lanlevan.downloader.online.fragments.JMDFragment;
import lanlevan.downloader.online.fragments.KWFragment;
import lanlevan.downloader.online.fragments.SoundCloudFragment;
import lanlevan.downloader.online.fragments.VKFragment;
import lanlevan.downloader.online.fragments.WYFragment;
import lanlevan.downloader.online.fragments.YTFragment;
import lanlevan.downloader.player.MusicService;
import lanlevan.downloader.tools.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The search screen against the stand-in server: tabs, paging, states, history, play, download, errors. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The SearchActivity opened last; null when none is open.
     */
    private ActivityController<SearchActivity> screen;
    private String base;

    @Before
    public void setUp() {
        base = TestSupport.server().baseUrl();
        App.setMyMusic(new MyMusic());
        sim(true);
    }

    @After
    public void tearDown() {
        close();
        MusicService.currentSong = null;
        SongCollector.clear();
    }

    @Test
    public void eachTabOfBothPagerSetsListsMatchesAndMoreAtTheEnd() {
        // The SIM state decides which set of five tabs the pager holds.
        for (boolean ready : new boolean[]{true, false}) {
            sim(ready);
            List<BaseMusicFragment> tabs = tabs(open("lanterns"));
            assertEquals(ready ? List.of(YTFragment.class, VKFragment.class, KWFragment.class, WYFragment.class, SoundCloudFragment.class)
                            : List.of(VKFragment.class, SoundCloudFragment.class, KWFragment.class, WYFragment.class, JMDFragment.class),
                    tabs.stream().map(Object::getClass).collect(Collectors.toList()));
            for (BaseMusicFragment tab : tabs) {
                // Each tab's first page holds 10 results for "lanterns".
                assertTrue(tab + "", TestSupport.waitFor(() -> data(tab).size() == 10, 10000));
                assertEquals("Harbor Lights", ((TextView) row(tab, 0).findViewById(R.id.title)).getText().toString());
                // Scrolling to the last row loads the next page, which brings the total to 12 with
                // no repeated id.
                list(tab).scrollToPosition(list(tab).getAdapter().getItemCount() - 1);
                assertTrue(tab + "", TestSupport.waitFor(() -> data(tab).size() == 12, 10000));
                assertEquals(12, data(tab).stream().map(m -> m.id).distinct().count());
                assertTrue(data(tab).stream().allMatch(m -> m.artistName.equals("The Lanterns")));
            }
        }
    }

    @Test
    public void tabsAskForASearchThenShowTheEmptyStateForNoMatch() {
        // A null search_key opens the screen with no search, so every tab asks for one.
        SearchActivity activity = open(null);
        for (BaseMusicFragment tab : tabs(activity)) {
            assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.please_search).getVisibility());
        }
        // Passing true submits the query, as pressing search would.
        searchView(activity).setQuery("nothing like this", true);
        for (BaseMusicFragment tab : tabs(activity)) {
            View view = tab.getView();
            // Once the search finds nothing, the empty view shows and both the loading and
            // please-search views are hidden.
            assertTrue(tab + "", TestSupport.waitFor(() -> view.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 10000));
            assertEquals(View.GONE, view.findViewById(R.id.loading).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.please_search).getVisibility());
            assertTrue(data(tab).isEmpty());
        }
    }

    @Test
    public void historyKeepsSubmittedTappedDeletedAndClearedAcrossRestarts() {
        Preferences.getIns(app).putSearchHistory(""); // the Preferences instance outlives a test's app
        SearchActivity activity = open(null);
        searchView(activity).setQuery("mira", true);
        searchView(activity).setQuery("kito", true);
        // Back from the results shows the history, newest first.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_history).getVisibility());
        assertEquals(List.of("kito", "mira"), history(activity));

        // Reopening reads the stored history, so it survives a restart.
        activity = open(null);
        assertEquals(List.of("kito", "mira"), history(activity));
        // Tapping "mira" (row 1) runs that search, and the first tab gets 3 results.
        historyRow(activity, 1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_search).getVisibility());
        BaseMusicFragment tab = tabs(activity).get(0);
        assertTrue(TestSupport.waitFor(() -> data(tab).size() == 3, 10000));

        activity = open(null);
        // The tapped search moves to the front of the history.
        assertEquals(List.of("mira", "kito"), history(activity));
        historyRow(activity, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(List.of("kito"), history(activity));
        assertEquals(List.of("kito"), history(activity = open(null)));
        // clear_text empties the history, and it stays empty after reopening.
        activity.findViewById(R.id.clear_text).performClick();
        assertEquals(List.of(), history(open(null)));
    }

    @Test
    public void tappingAResultOfEachPlatformPlaysItInMusicService() {
        TestSupport.mediaInfo();
        // Created here so playback can run. MusicService's static currentSong and mediaPlayer are
        // what the asserts read.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        for (boolean ready : new boolean[]{true, false}) {
            sim(ready);
            List<BaseMusicFragment> tabs = tabs(open("harbor"));
            for (BaseMusicFragment tab : ready ? tabs : tabs.subList(4, 5)) { // the set without YT adds JMD
                assertTrue(TestSupport.waitFor(() -> data(tab).size() == 1, 10000));
                MusicModel.Platform platform = data(tab).get(0).platform;
                row(tab, 0).performClick();
                assertTrue(platform + "", TestSupport.waitFor(() -> MusicService.currentSong != null
                        && MusicService.currentSong.getPlatform() == platform && MusicService.mediaPlayer.isPlaying(), 10000));
                assertEquals("Harbor Lights", MusicService.currentSong.getTitle());
                // Every platform's first "harbor" result plays from the same /audio/1001.mp3 path
                // on the server.
                assertEquals(base + "/audio/1001.mp3", MusicService.currentSong.getDataPath());
                // The loading dialog shown by the tap is closed once playback starts.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        }
        // A model of MG, a platform with no tab here, plays the url it carries.
        MusicModel mg = new MusicModel();
        mg.platform = MusicModel.Platform.MG;
        mg.songName = "Paper Boats";
        mg.songUrl = base + "/audio/1002.mp3";
        BaseMusicFragment tab = tabs(screen.get()).get(0);
        ((OnlineAdapter) list(tab).getAdapter()).setList(List.of(mg));
        // Waits for the relayout so row 0 shows the MG model before it is tapped.
        TestSupport.waitFor(() -> !list(tab).isLayoutRequested(), 1000);
        row(tab, 0).performClick();
        assertTrue(TestSupport.waitFor(() -> MusicService.currentSong.getPlatform() == MusicModel.Platform.MG && MusicService.mediaPlayer.isPlaying(), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        service.destroy();
    }

    @Test
    public void downloadViewOfEachPlatformSavesTaggedMp3() throws Exception {
        TestSupport.bindFileDownloader();
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        List<BaseMusicFragment> tabs = tabs(open("lanterns"));
        for (int i = 0; i < tabs.size(); i++) {
            BaseMusicFragment tab = tabs.get(i);
            // Tab i downloads its row i, so each tab saves a different result.
            int position = i;
            assertTrue(TestSupport.waitFor(() -> data(tab).size() == 10, 10000));
            MusicModel m = data(tab).get(position);
            row(tab, position).findViewById(R.id.download).performClick();
            // YT results are tagged with albumName as the artist and albumId as the album (OnlineAdapter.download).
            Set<String> tags = m.platform == MusicModel.Platform.YT
                    ? Set.of("TAG:title=" + m.songName, "TAG:artist=" + m.albumName, "TAG:album=" + m.albumId)
                    : Set.of("TAG:title=" + m.songName, "TAG:artist=" + m.artistName, "TAG:album=" + m.albumName);
            File mp3 = new File(music, m.songName + ".mp3");
            // Polls for up to 30 s, since tags() returns an empty set until the file exists.
            assertTrue(m.platform + "", TestSupport.waitFor(() -> tags(mp3).equals(tags), 30000));
        }
    }

    @Test
    public void failedUrlRequestShowsRetryAndDismissesLoading() throws IOException {
        List<BaseMusicFragment> tabs = tabs(open("harbor"));
        for (BaseMusicFragment tab : tabs) {
            assertTrue(TestSupport.waitFor(() -> data(tab).size() == 1, 10000));
        }
        // Takes a free port and closes its socket, so nothing answers at the URL the property now
        // names.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("musicpro.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            for (BaseMusicFragment tab : tabs) {
                if (tab instanceof VKFragment) {
                    continue; // VK results carry their url: no request
                }
                // Cleared so a retry toast from an earlier tab cannot satisfy this tab's wait.
                ShadowToast.reset();
                row(tab, 0).performClick();
                // The tap shows the loading dialog before the request fails.
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                assertTrue(tab + "", TestSupport.waitFor(() -> app.getString(R.string.lib_pub_retry).equals(ShadowToast.getTextOfLatestToast()), 10000));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            TestSupport.server();
        }
    }

    private void sim(boolean ready) {
        // A ready SIM gives the set that starts with YT; an absent one gives the set that ends
        // with JMD.
        shadowOf(app.getSystemService(TelephonyManager.class))
                .setSimState(ready ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
    }

    private SearchActivity open(String key) {
        // Closing first keeps only one SearchActivity alive, so the tabs and history read belong
        // to the new one.
        close();
        screen = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("search_key", key)).setup();
        return screen.get();
    }

    private void close() {
        if (screen != null) {
            // Runs the rest of the lifecycle, so the screen's teardown code runs before the next
            // screen opens.
            screen.pause().stop().destroy();
            screen = null;
        }
    }

    private static List<BaseMusicFragment> tabs(SearchActivity activity) {
        // Collects the tabs in pager order, so the indices match the tab order asserted in the
        // first test.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        List<BaseMusicFragment> tabs = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            tabs.add((BaseMusicFragment) adapter.getItem(i));
        }
        return tabs;
    }

    private static RecyclerView list(BaseMusicFragment tab) {
        return tab.getView().findViewById(R.id.recyclerView);
    }

    private static List<MusicModel> data(BaseMusicFragment tab) {
        return ((OnlineAdapter) list(tab).getAdapter()).getData();
    }

    private static View row(BaseMusicFragment tab, int position) {
        RecyclerView list = list(tab);
        // A row has a view only once it is laid out on screen. This waits up to 2 s and returns
        // null if the row still has none.
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null, 2000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static SearchView searchView(SearchActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The SearchView is the action view of the toolbar's search menu item.
        return (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
    }

    private static View historyRow(SearchActivity activity, int position) {
        // Takes the child view at that index, which matches the adapter position while the history
        // list is not scrolled.
        return ((RecyclerView) activity.findViewById(R.id.rv_history)).getChildAt(position);
    }

    private static List<String> history(SearchActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_history);
        // Waits for any pending layout, so the children show the latest history before their text
        // is read.
        TestSupport.waitFor(() -> !list.isLayoutRequested(), 1000);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            items.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_tag)).getText().toString());
        }
        return items;
    }

    /** The title, artist and album tags that ffprobe reads from the file (empty while it is not there). */
    private static Set<String> tags(File file) {
        if (!file.exists()) {
            return Set.of();
        }
        try {
            // Runs ffprobe from the PATH and prints each tag as its own line, for example
            // "TAG:title=Harbor Lights".
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format_tags=title,artist,album",
                    "-of", "default=nw=1", file.getPath()).start();
            String out = new String(p.getInputStream().readAllBytes());
            p.waitFor();
            // A set ignores the order of the lines. If ffprobe prints nothing, this gives {""},
            // which matches no expected set, so the caller keeps polling.
            return new HashSet<>(List.of(out.trim().split("\n")));
        } catch (IOException | InterruptedException e) {
            // An ffprobe that cannot start, or an interrupted wait, fails the test.
            throw new AssertionError(e);
        }
    }
}
