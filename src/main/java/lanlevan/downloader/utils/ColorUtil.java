/*
 * Returns a random colour string for card backgrounds, drawn on each call from the string-array
 * resource R.array.colors.
 */
package lanlevan.downloader.utils;

import android.content.Context;

import com.musicpro.downloader.jics.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ColorUtil {

    public static String getRandomColor(Context context) {
        List<String> mCardViewBgColor=new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.colors)));
        // Every entry has an equal chance; an empty array makes nextInt throw.
        return mCardViewBgColor.get(new Random().nextInt(mCardViewBgColor.size()));
    }

    /**
     * Six-digit hex codes with no leading '#'; "d5a654" appears three times and "1e3264" and
     * "f137a6" twice each.
     */
    static ArrayList<String> mCardViewBgColor = new ArrayList<>(Arrays.asList(
            "e3230e",
            "1e3264",
            "f59b23",
            "78909c",
            "4c917e",
            "ff6436",
            "c49687",
            "f137a6",
            "d5a654",
            "d5a654",
            "d5a654",
            "6f6f6f",
            "1e3264",
            "f137a6",
            "509bf6",
            "b59bc8",
            "4100f5"));
}
