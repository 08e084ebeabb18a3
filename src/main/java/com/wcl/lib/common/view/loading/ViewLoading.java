package com.wcl.lib.common.view.loading;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One loading dialog per context: show reuses the context's dialog if it has one, dismiss closes
 * and forgets it. Dialog.dismiss hands itself to the dialog's thread, so dismiss may be called from
 * any thread.
 */
public class ViewLoading {
    private static final Map<Context, ProgressDialog> dialogs = new HashMap<>();

    public static synchronized void show(Context context, String msg, boolean cancelable) {
        ProgressDialog dialog = dialogs.get(context);
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialogs.put(context, dialog);
        }
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static synchronized void dismiss(Context context) {
        ProgressDialog dialog = dialogs.remove(context);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
