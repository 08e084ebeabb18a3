/*
 * Helpers for the music download folder, for title and singer filters that reject names containing
 * blocked word combinations, and for a time formatter that fills "mm" and "ss" placeholders.
 */
package lanlevan.downloader.utils;

import android.content.Context;
import android.os.Environment;

import java.util.Locale;

public class Constants {

    public static String getDownloadPath(Context context) {
        // A null context yields a fixed path; otherwise the public Music directory on external
        // storage is used.
        if (context == null)
            return "/storage/emulated/0/Music";
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
    }

    public static boolean isMatch(String name) {
        // Lower-casing once makes every check case-insensitive. Matching is by substring in any
        // order, so a title containing both "ai" and "papi" anywhere, even inside other words, is
        // rejected.
        String s = name.toLowerCase();
        if (s.contains("paapi")) return false;
        if (s.contains("pappi")) return false;
        if (s.contains("kismat")) return false;
        if (s.contains("ai") && s.contains("papi")) return false;
        if (s.contains("tips") && s.contains("official")) return false;
        if (s.contains("move") && s.contains("your") && s.contains("body")) return false;
        if (s.contains("ek") && s.contains("din") && s.contains("teri")) return false;
        if (s.contains("baby") && s.contains("jealous")) return false;
        if (s.contains("queen") && s.contains("of") && s.contains("my") && s.contains("castle"))
            return false;
        if (s.contains("nexa") && s.contains("music")) return false;

        // True means the name passed every filter.
        return true;
    }

    public static boolean isMatchSinger(String name) {
        String s = name.toLowerCase();
        // Rejects only when both words appear, so "Kismat" alone passes here although isMatch
        // rejects it.
        if (s.contains("kismat") && s.contains("konnection")) return false;

        return true;
    }


    public static String formatTime(String time, long timeMills) {
        // Minutes do not wrap at 60: 3,725,000 ms gives min 62 and second 5, so "mm:ss" becomes
        // "62:05".
        int min = (int) (timeMills / 60000);
        int second = (int) (timeMills / 1000 % 60);
        // Every occurrence of each placeholder is replaced, including ones inside other words of
        // the pattern.
        return time.replace("mm", String.format(Locale.getDefault(), "%02d", min)).replace("ss", String.format(Locale.getDefault(), "%02d", second));
    }

}
