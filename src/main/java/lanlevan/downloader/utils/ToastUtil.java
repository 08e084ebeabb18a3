/*
 * Holds a Handler on the main looper; init takes a context but performs no work.
 */
package lanlevan.downloader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ToastUtil {
    static Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
    }
}
