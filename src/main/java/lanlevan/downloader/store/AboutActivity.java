/*
 * Fills the about screen with the application label and the installed versionName, which is
 * formatted into the about_version string.
 */
package lanlevan.downloader.store;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.musicpro.downloader.jics.R;

import lanlevan.downloader.beans.BaseActivity;

/**
 * Shows the app's name and version, as the package manager reports them.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        PackageManager pm = getPackageManager();
        ((TextView) findViewById(R.id.about_name)).setText(getApplicationInfo().loadLabel(pm));
        try {
            // Flags 0 ask only for the basic package info, which is enough for versionName.
            String version = pm.getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be looked up, the version view keeps whatever the layout gave
            // it.
            e.printStackTrace();
        }
    }
}
