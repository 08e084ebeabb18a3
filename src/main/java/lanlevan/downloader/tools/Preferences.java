/*
 * Process-wide singleton over the file "lib_common_Preferences" that stores a first-run flag and a
 * search-history string. Each setter writes through the shared editor and saves at once.
 */
package lanlevan.downloader.tools;

import android.content.Context;

public class Preferences extends AbstractPreference {
    /**
     * volatile lets the double-checked locking in getIns hand a fully built instance to other
     * threads.
     */
    private static volatile Preferences INSTANCE = null;

    private Preferences(Context context) {
        super(context);
        initOps();
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static Preferences getIns(Context context) {
        if (INSTANCE == null) {
            synchronized (Preferences.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Preferences(context);
                }
            }
        }
        return INSTANCE;
    }

    private void initOps() {

    }

    public void putIsFirst(boolean isFirst) {
        mEditor.putBoolean("key_is_first", isFirst);
        save();
    }

    public boolean getIsFirst() {
        // Defaults to true, so a fresh install counts as a first run until putIsFirst(false) is
        // called.
        return mSettings.getBoolean("key_is_first", true);
    }

    public void putSearchHistory(String json) {
        mEditor.putString("key_search_history", json);
        save();
    }

    public String getSearchHistory() {
        // Returns an empty string, not null, when no history has been stored.
        return mSettings.getString("key_search_history", "");
    }
}
