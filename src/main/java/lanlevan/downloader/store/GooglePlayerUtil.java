package lanlevan.downloader.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.musicpro.downloader.jics.R;

import lanlevan.downloader.App;

public class GooglePlayerUtil {

    /**
     * Opens the store app's page of packageName, or its web page when no store app answers.
     */
    public static void goToGooglePlay(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Offers the update at the store page of App.getMyMusic().updateInfo. With forceUpdate it has
     * no cancel button, can't be cancelled and stays up after its button is pressed.
     */
    public static class updateDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(!App.getMyMusic().forceUpdate);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.update_title)
                    .setMessage(R.string.update_message)
                    .setPositiveButton(R.string.update_now, null);
            if (!App.getMyMusic().forceUpdate)
                builder.setNegativeButton(R.string.cancel, null);
            return builder.create();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Set here, once the dialog is shown, so that a press doesn't dismiss it by itself.
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                goToGooglePlay(getActivity(), App.getMyMusic().updateInfo);
                if (!App.getMyMusic().forceUpdate)
                    dismiss();
            });
        }
    }
}
