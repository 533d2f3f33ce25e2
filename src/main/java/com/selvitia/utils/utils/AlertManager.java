package com.selvitia.utils.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.selvitia.utils.R;

/**
 * Handles alert views
 */
public class AlertManager {

    /**
     * Dialogs and snackbars are built against this activity. All UI work goes through its
     * runOnUiThread, so the methods may be called from any thread.
     */
    private Activity mActivity;

    /**
     * Initializes {@link #mActivity}
     *
     * @param activity of type {@link Activity}
     */
    public AlertManager(final Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows a snack bar
     *
     * @param containerView of the snack bar
     * @param message       to be show on the snack bar
     */
    public void showMessage(final View containerView, final String message) {

        // Runs at once if already on the UI thread, otherwise posted to it.
        mActivity.runOnUiThread(() -> {
            Snackbar snackbar = Snackbar.make(containerView, message, Snackbar.LENGTH_LONG);
            snackbar.show();
        });
    }

    /**
     * Shows alert dialog with title and message, a positive button and no negative button
     *
     * @param title   of the alert dialog
     * @param message of the alert dialog
     */
    public void showAlertDialog(final String title, final String message) {
        showAlertDialog(title, message, null);
    }

    /**
     * Shows alert dialog with title and message, a positive button and no negative button
     *
     * @param title    of the alert dialog
     * @param message  of the alert dialog
     * @param listener listens for dismiss event
     */
    public void showAlertDialog(final String title, final String message, final OnAlertViewDismissListener listener) {

        mActivity.runOnUiThread(() -> {

            final AlertDialog.Builder builder = setupAlertDialogBuilder(title, message);
            builder.setPositiveButton(mActivity.getString(android.R.string.ok),
                    (dialog, id) -> dialog.dismiss());
            // Fires for every way the dialog closes, not only the OK button, so the listener runs
            // once per dialog.
            builder.setOnDismissListener(dialog -> {

                if (listener != null) {
                    listener.onAlertViewDismissed();
                }
            });

            final AlertDialog alertDialog = builder.create();
            // Buttons exist only after show(), so the styling below has to follow it.
            alertDialog.show();

            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            positiveButton.setBackgroundColor(mActivity.getResources().getColor(R.color.dialog_btn_bg));
            positiveButton.setTextColor(mActivity.getResources().getColor(R.color.dialog_btn_text_color));

            negativeButton.setBackgroundColor(mActivity.getResources().getColor(R.color.dialog_btn_bg));
            negativeButton.setTextColor(mActivity.getResources().getColor(R.color.dialog_btn_text_color));

            // The window size is applied after show(), once the window has been laid out.
            enhanceDialogView(alertDialog);
        });
    }

    /**
     * Setups alert dialog builder with title and message
     *
     * @param title   of the alert dialog
     * @param message of the alert dialog
     * @return a configured alert dialog builder
     */
    private AlertDialog.Builder setupAlertDialogBuilder(final String title, final String message) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity, R.style.DialogStyle);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);

        return alertDialogBuilder;
    }

    /**
     * Enhances dialog view style
     *
     * @param alertDialog which style is enhanced
     */
    private void enhanceDialogView(final AlertDialog alertDialog) {
        // dialog takes 6/7 of the screen width
        final Resources r = mActivity.getResources();
        final DisplayMetrics metrics = r.getDisplayMetrics();
        final int width = metrics.widthPixels;
        if (alertDialog.getWindow() != null) {
            // Example: a 1080 px wide screen gives 6 * 1080 / 7 = 925 px, since integer division
            // drops the fraction.
            alertDialog.getWindow().setLayout((6 * width) / 7,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Listener that listens for alert view dismiss event
     */
    public interface OnAlertViewDismissListener {

        /**
         * Gets executed when alert view is dismissed
         */
        void onAlertViewDismissed();
    }
}
