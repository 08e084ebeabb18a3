/*
 * Opens an album's art through the content resolver and decodes it into a Bitmap, returning null
 * when nothing can be opened.
 */
package lanlevan.downloader.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * The album art MediaStore keeps for albumId, decoded as RGB_565, or null when the album has
     * no art file.
     */
    public static Bitmap loadCoverFromMediaStore(Context context, long albumId) {
        // The album id is appended as the last path segment, so albumId 7 opens the albumart/7
        // entry.
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        InputStream is;
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException ex) {
            // A missing art file reaches here as FileNotFoundException and gives null.
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes a pixel instead of 4, and it drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }
}
