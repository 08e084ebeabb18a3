/*
 * Base for preference wrappers: each subclass gets its own private file named "lib_common_" plus
 * its simple class name, and one shared editor that subclasses fill and then flush with save.
 */
package lanlevan.downloader.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public abstract class AbstractPreference {
    protected SharedPreferences.Editor mEditor;
    protected SharedPreferences mSettings;

    @SuppressLint("CommitPrefEdits")
    protected AbstractPreference(Context context) {
        // The file name comes from the runtime subclass, so renaming a subclass points it at a
        // different, empty file.
        this.mSettings = context.getApplicationContext().getSharedPreferences("lib_common_" + getClass().getSimpleName(), Context.MODE_PRIVATE);
        this.mEditor = this.mSettings.edit();
    }

    /**
     * apply writes asynchronously from API 9 on; older devices fall back to the blocking commit.
     */
    protected void save() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.mEditor.apply();
        } else {
            this.mEditor.commit();
        }
    }
}
