/*
 * Builds short toasts for info and success and a long toast for errors, without showing them; each
 * resource-id overload resolves its string first.
 */
package com.wcl.lib.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of three kinds; each returns the Toast for the caller to show.
 */
public class XToast {

    public static Toast info(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * The id is resolved with this context's resources, then passed to the text overload.
     */
    public static Toast info(Context context, int textId) {
        return info(context, context.getString(textId));
    }

    public static Toast success(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Long duration, unlike info and success.
     */
    public static Toast error(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_LONG);
    }

    public static Toast error(Context context, int textId) {
        return error(context, context.getString(textId));
    }
}
