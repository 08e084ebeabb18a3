package lanlevan.downloader.beans;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Every screen that a stop of the player may close is kept in ActivityCollector while it lives.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
