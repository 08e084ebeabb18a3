/*
 * Application subclass that sets up downloads, toasts and analytics at startup and keeps
 * process-wide static state: the application context, the music service binder, the current
 * MyMusic settings and one lazily built interstitial ad. Other code reaches these through static
 * getters, which only hold values once onCreate has run or a setter has been called.
 */
package lanlevan.downloader;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import lanlevan.downloader.beans.MyMusic;
import lanlevan.downloader.player.MusicService;
import lanlevan.downloader.utils.ToastUtil;

public class App extends Application {

    /**
     * Package-visible and null until setSimplePlayBinder is called; getBinder returns it as
     * stored.
     */
    static MusicService.SimplePlayBinder simplePlayBinder;

    private static App mContext;
    private static MyMusic myMusic;
    private static volatile InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that the static getContext and getInterstitialAd have a context to use.
        mContext = this;
        FileDownloader.setup(this);
        ToastUtil.init(this);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "GooglePlay", 1, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    public static MusicService.SimplePlayBinder getBinder() {
        return simplePlayBinder;
    }

    public static void setSimplePlayBinder(MusicService.SimplePlayBinder simplePlayBinder) {
        App.simplePlayBinder = simplePlayBinder;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * When nothing has been set, each call returns a new default instance that is not stored, so
     * changes made to it are lost.
     */
    public static MyMusic getMyMusic() {
        if (myMusic == null) {
            return new MyMusic();
        }
        return myMusic;
    }

    public static void setMyMusic(MyMusic myMusic) {
        App.myMusic = myMusic;
    }


    public static InterstitialAd getInterstitialAd() {
        // Double-checked creation: the volatile field lets the unlocked check see a fully built
        // ad, and the second check inside the lock stops two threads from each building one. The
        // getter sets the unit id and listener but requests no ad itself.
        if (interstitialAd == null)
            synchronized (InterstitialAd.class) {
                if (interstitialAd == null) {
                    interstitialAd = new InterstitialAd(mContext);
                    interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
                    interstitialAd.setAdListener(new AdListener() {

                        public void onAdClosed() {
                            super.onAdClosed();
                            // Preload the next ad once this one is closed
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                        }

                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);

                        }

                        // Like onAdClosed, this requests a fresh ad so one is ready for the next
                        // time it is shown.
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();

                            interstitialAd.loadAd(new AdRequest.Builder().build());
                        }

                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        public void onAdLoaded() {
                            super.onAdLoaded();

                        }

                        public void onAdClicked() {
                            super.onAdClicked();

                        }

                        // Called when an impression is recorded for an ad.
                        public void onAdImpression() {
                            super.onAdImpression();

                        }
                    });

                }
            }

        return interstitialAd;
    }
}
