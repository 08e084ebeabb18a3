/*
 * Shows a star-rating dialog whose label follows the chosen value. When OK is pressed with a
 * rating above four stars, it opens the store listing and records that the dialog should not
 * appear again. The flag is kept in the "customSetting" preferences file under
 * "isShowFeedbackDialog": neverShowFeedbackDialog writes it and isShowFeedbackDialog reads it.
 * Cancel and lower ratings only dismiss the dialog and leave the flag unchanged.
 */
package lanlevan.downloader.store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.musicpro.downloader.jics.R;

public class FeedbackDialogFragment extends DialogFragment {
    private RatingBar ratingBar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View alertView = inflater.inflate(R.layout.dialog_feedback, null);
        final TextView text = alertView.findViewById(R.id.likeOrdislike);
        // Kept in a field so the OK listener reads the rating at the moment of the click, not when
        // the dialog was built.
        ratingBar = alertView.findViewById(R.id.b_rating_bar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Thresholds are tested in rising order, so 2.5 stars reads "It's OK", 3.5 reads
                // "Like it", and only values above 4 reach "Love it".
                if (ratingBar.getRating() <= 2) {
                    text.setText("Disliked it");
                } else if (ratingBar.getRating() <= 3) {
                    text.setText("It's OK");
                } else if (ratingBar.getRating() <= 4) {
                    text.setText("Like it");
                } else {
                    text.setText("Love it");
                }
            }
        });
        builder.setView(alertView);
        // OK and Cancel belong to the custom layout, not to the AlertDialog's own buttons, so each
        // listener has to dismiss the dialog itself.
        final AlertDialog sDialog = builder.create();
        Button ok = alertView.findViewById(R.id.ok);
        Button cancel = alertView.findViewById(R.id.cancel);
        ok.setOnClickListener((v) -> {
            sDialog.dismiss();
            // A rating of exactly 4.0 fails this check, so the store is not opened and the dialog
            // stays enabled for later.
            if (isRatingAboveFourStar(ratingBar)) {
                GooglePlayerUtil.goToGooglePlay(getActivity(),
                       "com.musicpro.downloader.jics");
                // The dialog is disabled only after a high rating; cancelling or rating low leaves
                // it enabled.
                neverShowFeedbackDialog(this.getActivity());
                Toast.makeText(getActivity(), "Please rate in the Google Store.Thank you very much", Toast.LENGTH_SHORT).show();
            }

        });
        cancel.setOnClickListener((v) -> {
            sDialog.dismiss();
        });


        return sDialog;
    }

    private boolean isRatingAboveFourStar(@NonNull RatingBar ratingBar) {
        return ratingBar.getRating() > 4;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must use the same file name and key as isShowFeedbackDialog.
     */
    public static void neverShowFeedbackDialog(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("customSetting", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isShowFeedbackDialog", false);
        editor.apply();
    }

    /**
     * Returns true until neverShowFeedbackDialog has stored false, because true is the default for
     * a missing key.
     */
    public static boolean isShowFeedbackDialog(Context context) {
        SharedPreferences settings = context.getSharedPreferences("customSetting", Context.MODE_PRIVATE);
        return settings.getBoolean("isShowFeedbackDialog", true);
    }
}
