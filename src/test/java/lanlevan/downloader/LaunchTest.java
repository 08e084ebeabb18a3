package lanlevan.downloader;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.musicpro.downloader.jics.R;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.ads.UnityAds;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import lanlevan.downloader.beans.FlowLayout;
import lanlevan.downloader.beans.MyMusic;
import lanlevan.downloader.local.activity.MainActivity;
import lanlevan.downloader.local.activity.WelcomeActivity;
import lanlevan.downloader.player.MusicService;
import lanlevan.downloader.store.FeedbackDialogFragment;
import lanlevan.downloader.tools.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** WelcomeActivity and the config, MainActivity's start-up: dialogs, permission, channel, ads and analytics. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Granted by the tests that need MainActivity to have storage access, and denied in the last
     * test.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.server();
        App.setMyMusic(null);
        // Robolectric binds no service by itself: this maps the MusicService intent to the binder
        // of a freshly created service, so a bindService call for it connects.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicService.class), new ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(null));
    }

    @After
    public void tearDown() {
        App.setMyMusic(null);
    }

    /** Runs WelcomeActivity until it opens MainActivity and closes; returns the intent it started. */
    private Intent welcome() {
        // setup() runs create, start and resume, which starts the config request.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // goMain starts MainActivity and then finishes on the timer's or OkHttp's thread: waits for both.
        assertTrue(TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && welcome.get().isFinishing(), 8000));
        // Taking the intent empties the queue, so a later check of peekNextStartedActivity sees
        // only starts made after this call.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());
        return intent;
    }

    private MainActivity main(MyMusic config) {
        // Set before the activity is built, because MainActivity reads the config while setup()
        // runs.
        App.setMyMusic(config);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static DialogFragment dialog(MainActivity main, String tag) {
        // Null when no dialog with that tag was added, which the tests use to check that a dialog
        // did not appear.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void launchOpensMainWithTheServedChartAsColouredLabels() throws Exception {
        shadowOf(app).grantPermissions(STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = welcome();
        assertEquals("x", App.getMyMusic().kwCookie);
        // Built from the intent WelcomeActivity started, as it would be on a device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        FlowLayout labels = main.findViewById(R.id.flow_layout);
        assertTrue(TestSupport.waitFor(() -> labels.getChildCount() == 15, 5000));
        JSONArray catalogue = new JSONArray(new String(StandInServer.class.getResourceAsStream("catalogue.json").readAllBytes(), UTF_8));
        List<String> colors = Arrays.asList(app.getResources().getStringArray(R.array.colors));
        for (int i = 0; i < 15; i++) {
            TextView label = (TextView) labels.getChildAt(i);
            assertEquals(catalogue.getJSONObject(i).getString("title"), label.getText().toString());
            // Drops the alpha byte and formats the rest as lowercase hex: 0xFF12AB34 & 0xffffff
            // gives "#12ab34", which must appear in the colors array.
            int color = ((GradientDrawable) label.getBackground().getCurrent()).getColor().getDefaultColor();
            assertTrue(colors.contains(String.format("#%06x", color & 0xffffff)));
        }
    }

    @Test
    public void everyConfigKeyIsAppliedAndDefaultsStayWhenAKeyLacksOrTheRequestFails() throws Exception {
        // Every key gets a value different from its default. The list at 144 shows the mapping,
        // for example showad to isShowAd, versionCode to version, isOnStore to isOnAppStore and
        // adRandom to popupProbability.
        JSONObject data = new JSONObject().put("showad", false).put("cookie", "21").put("ytshow", false).put("Random", 7)
                .put("forceUpdate", true).put("update", true).put("updateInfo", "com.example.newer").put("versionCode", 9)
                .put("url", "").put("isOnStore", false).put("vk", 1).put("kwcookie", "k=1").put("getHot", 1).put("adRandom", 5);
        // Port 0 lets the system pick a free port on loopback.
        HttpServer config = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Held in an array so the handler lambda reads the delay the test changes later.
        long[] delay = {0};
        config.createContext("/backend/musicwcl2.json", x -> {
            try {
                Thread.sleep(delay[0]);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The app expects the keys wrapped under "data".
            byte[] body = ("{\"data\":" + data + "}").getBytes(UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        config.start();
        // The app builds its request URL from this property, so the launch below asks this server.
        System.setProperty("musicpro.server", "http://127.0.0.1:" + config.getAddress().getPort());
        try {
            welcome();
            MyMusic m = App.getMyMusic();
            assertEquals(Arrays.asList(false, "21", false, 7, true, true, "com.example.newer", 9, false, 1, "k=1", 1, 5),
                    Arrays.asList(m.isShowAd, m.cookie, m.isShowYT, m.Random, m.forceUpdate, m.update, m.updateInfo,
                            m.version, m.isOnAppStore, m.vk, m.kwCookie, m.getHot, m.popupProbability));

            // Gson serialises every field, so one string comparison checks that all defaults are
            // unchanged.
            String defaults = new Gson().toJson(new MyMusic());
            // Cleared so the next launch's outcome is the only config present.
            App.setMyMusic(null);
            // With "url" missing, none of the answer is applied and every field keeps its default,
            // as 152 checks.
            data.remove("url");
            welcome();
            assertEquals(defaults, new Gson().toJson(App.getMyMusic()));

            // An answer after the timer's fallback (about 5 s) opens MainActivity no second time.
            delay[0] = 5500;
            // welcome() still sees one MainActivity start, made by the fallback. The answer
            // arrives at 5.5 s and must start nothing more within the next 2 s.
            welcome();
            assertFalse(TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 2000));

            // With the server stopped the request fails, and the config stays at its defaults.
            config.stop(0);
            welcome();
            assertEquals(defaults, new Gson().toJson(App.getMyMusic()));
        } finally {
            config.stop(0);
            TestSupport.server();
        }
    }

    @Test
    public void updateDialogLeadsToTheStoreAndRatingIsOfferedUntilAboveFourStars() {
        shadowOf(app).grantPermissions(STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MyMusic config = new MyMusic();
        config.update = true;
        config.Random = 1;
        Preferences.getIns(app).putIsFirst(true);
        MainActivity main = main(config);
        // With these settings and version left unset, neither the update dialog nor the rating
        // dialog is shown.
        assertNull(dialog(main, "updateAppDialogFromGoogle"));
        assertNull(dialog(main, "B_FeedbackDialogFragment"));

        // Version above 3 and a forced update, on a device with a browser and no store app.
        config.version = 4;
        config.forceUpdate = true;
        config.updateInfo = "com.example.newer";
        String web = "https://play.google.com/store/apps/details?id=com.example.newer";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web store link resolves, to a browser. With checkActivities on, startActivity
        // throws for intents nobody handles, so the market link fails and the app falls back to
        // the web link checked at 196.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        main = main(config);
        DialogFragment update = dialog(main, "updateAppDialogFromGoogle");
        // A forced update cannot be dismissed: it is not cancelable, its negative button is
        // hidden, and it stays open after the positive click.
        assertFalse(update.isCancelable());
        AlertDialog updateDialog = (AlertDialog) update.getDialog();
        assertEquals(View.GONE, updateDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        updateDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(updateDialog.isShowing());
        // Turned off so the market link started after five stars is recorded although no store app
        // resolves it.
        shadowOf(app).checkActivities(false);

        // Four stars only close the rating dialog; five open the store page and end the offers.
        config.update = false;
        for (float stars : new float[]{4, 5}) {
            AlertDialog rating = (AlertDialog) dialog(main, "B_FeedbackDialogFragment").getDialog();
            ((RatingBar) rating.findViewById(R.id.b_rating_bar)).setRating(stars);
            rating.findViewById(R.id.ok).performClick();
            assertFalse(rating.isShowing());
            // Rebuilding acts as the next launch. After four stars the rating dialog is there
            // again, and after five it is gone (212).
            main = main(config);
        }
        assertEquals("market://details?id=com.musicpro.downloader.jics", shadowOf(app).getNextStartedActivity().getDataString());
        // Only the five-star click started anything; the four-star click opened nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(FeedbackDialogFragment.isShowFeedbackDialog(app));
        assertNull(dialog(main, "B_FeedbackDialogFragment"));
    }

    @Test
    public void startUpMakesTheChannelStartsAdsAndClosesWhenStorageIsDenied() {
        // App.onCreate starts the analytics; MainActivity starts the networks its cookie names.
        assertTrue(UMConfigure.calls > 0 && MobclickAgent.calls > 0);
        // Counts before the two launches, so only the increases caused by them are compared.
        int ads = MobileAds.calls, unity = UnityAds.calls;
        MyMusic config = new MyMusic();
        config.isShowAd = false;
        main(config);
        // With ads off, neither network is started.
        assertEquals(Arrays.asList(ads, unity), Arrays.asList(MobileAds.calls, UnityAds.calls));
        config.isShowAd = true;
        config.cookie = "21";
        MainActivity main = main(config);
        // With ads on and cookie "21", each network's start counter goes up by exactly one.
        assertEquals(Arrays.asList(ads + 1, unity + 1), Arrays.asList(MobileAds.calls, UnityAds.calls));

        // MainActivity creates the download channel at low importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW, app.getSystemService(NotificationManager.class)
                .getNotificationChannel("DOWNLOAD_NOTIFICATION_CHANNEL_ID_JB").getImportance());

        // The user denies the request MainActivity made (its code 1950).
        main.onRequestPermissionsResult(1950, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows this toast and finishes the activity, since downloads need storage.
        assertEquals("For download music,please give us storage permission", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}
