/*
 * Chooses and shows full-screen ads from two networks, the app's interstitial and Unity Ads,
 * according to the App-level settings isShowAd, popupProbability and cookie. initAd loads the
 * interstitial, and initUnityAds stores the activity that Unity ads are shown in, so both must run
 * before any ad can appear. showAd gates AdShow with a random roll, and showDelay runs it after
 * 200 ms.
 */
package lanlevan.downloader.utils;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import lanlevan.downloader.App;
import lanlevan.downloader.beans.BaseActivity;

import java.util.Random;

public class AdUtils {
    /**
     * Set by initUnityAds and used as the host activity for every Unity ad.
     */
    private static BaseActivity activity;
    public static void showAd(){
        if (App.getMyMusic().isShowAd) {
            // Shows an ad with a chance of one in popupProbability; for example, 3 gives about one
            // show in three calls.
            if (generateProbability(App.getMyMusic().popupProbability)) {
                AdShow();
            }
        }
    }
    public static void initAd(Context context){
        if (App.getMyMusic().isShowAd) {
            MobileAds.initialize(context);
            App.getInterstitialAd().loadAd(new AdRequest.Builder()
                    .build());
        }
    }
    public static void showDelay(){
        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(() -> {
            AdShow();
        }, 200);
    }
    public static void AdShow() {
        // A cookie of "1" uses only the interstitial, "2" only Unity, "12" tries the interstitial
        // first and then Unity, and "21" the reverse. Any other value shows nothing, and nothing
        // is shown if the chosen network has no ad ready.
        if (isMatchStr("1")){
            if (App.getInterstitialAd().isLoaded()) {
                App.getInterstitialAd().show();
            }
        }else  if (isMatchStr("2")){
            if (UnityAds.isReady()) {
                UnityAds.show(activity, "music2");
            }
        }else if (isMatchStr("12")){
            if (App.getInterstitialAd().isLoaded()) {
                App.getInterstitialAd().show();
            }else if (UnityAds.isReady()) {
                UnityAds.show(activity, "music2");
            }
        }else if (isMatchStr("21")){
            if (UnityAds.isReady()) {
                UnityAds.show(activity, "music2");
            }
            else if (App.getInterstitialAd().isLoaded()) {
                App.getInterstitialAd().show();
            }
        }
    }
    private static boolean isMatchStr(String str){
      // The match is exact, so "12" does not also count as "1" or "2".
      return App.getMyMusic().cookie.equals(str);
    }



    public static boolean generateProbability(int probability) {
        Random random = new Random();
        // A bound of 1 always returns true; zero or a negative bound makes nextInt throw
        // IllegalArgumentException.
        return random.nextInt(probability) == 0;
    }

    public static void initUnityAds(BaseActivity context) {
            activity = context;
            UnityAds.initialize(context, "YOUR_UNITY_GAME_ID", new UnityAdsListener(),false);
    }
    public static class UnityAdsListener implements IUnityAdsListener {


        @Override
        public void onUnityAdsReady(String placementId) {

        }

        @Override
        public void onUnityAdsStart(String placementId) {

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

        }
    }
}
