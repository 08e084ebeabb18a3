/*
 * Shows a splash screen while fetching remote configuration, then opens MainActivity once. A Timer
 * ticking every second and an OkHttp config request both call goMain() from their own threads.
 * goMain and onDestroy are synchronized on the activity and share the leaving flag, so only the
 * first caller starts MainActivity. A successful parse stores a MyMusic object through
 * App.setMyMusic before leaving; on a failed request or a parse error the app leaves without one.
 */
package lanlevan.downloader.local.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.musicpro.downloader.jics.R;
import com.wcl.lib.common.utils.HttpUtils;

import lanlevan.downloader.App;
import lanlevan.downloader.beans.BaseActivity;
import lanlevan.downloader.beans.MyMusic;
import lanlevan.downloader.utils.BarUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    Timer timer;

    /**
     * Incremented on the Timer thread. The first tick comes at 50 ms and later ones every 1000 ms,
     * so the sixth, which opens the main screen, comes at 50 + 5 × 1000 = 5050 ms.
     */
    int tickCount = 0;
    /**
     * Set once the main screen is opened or this screen is gone, so the timer and the config
     * request, whichever comes second, open nothing.
     */
    boolean leaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiti_welcome);
        BarUtils.setStatusBarLightMode(this,true);
        timer = new Timer();
       TimerTask  timerTask = new TimerTask() {
            @Override
            public void run() {
                tickCount++;
                if (tickCount == 6){
                 goMain()   ;
                }
            }
        };
        timer.schedule(timerTask,50,1000);
        loadConfig();
    }
    /**
     * Runs once: the timer's sixth tick and the config request call it from their own threads, and
     * the second of them returns here. Cancelling the timer stops later ticks.
     */
    private synchronized void goMain(){
        if (leaving) {
            return;
        }
        leaving = true;
        startActivity(new Intent(this, MainActivity.class));
    finish();
    timer.cancel();
    }

    /**
     * Synchronized with goMain, so setting leaving and cancelling the timer cannot interleave with
     * a goMain already running on another thread.
     */
    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        leaving = true;
        timer.cancel();
    }

    private void loadConfig() {
        HttpUtils.getHttpResponse("https://config.example/backend/musicwcl2.json", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                goMain();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on the HTTP callback thread. A missing key or a wrong type throws
                // JSONException, which still leads to goMain, but then App.setMyMusic is never
                // called.
                String result = response.body().string();
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.getJSONObject("data");
                    MyMusic myMusic = new MyMusic();
                    myMusic.isShowAd = data.getBoolean("showad");
                    myMusic.cookie = data.getString("cookie");
                    myMusic.isShowYT = data.getBoolean("ytshow");
                    myMusic.Random = data.getInt("Random");
                    myMusic.forceUpdate = data.getBoolean("forceUpdate");
                    myMusic.update = data.getBoolean("update");
                    myMusic.updateInfo = data.getString("updateInfo");
                    myMusic.version = data.getInt("versionCode");
                    data.getString("url");
                    myMusic.isOnAppStore = data.getBoolean("isOnStore");
                    myMusic.vk = data.getInt("vk");
                    myMusic.kwCookie = data.getString("kwcookie");
                    myMusic.getHot = data.getInt("getHot");
                    myMusic.popupProbability = data.getInt("adRandom");
                    App.setMyMusic(myMusic);
                    Log.e("查到了", "config loaded");
                    goMain();
                } catch (JSONException e) {
                    e.printStackTrace();
                    goMain();
                }
            }
        });
    }
}
