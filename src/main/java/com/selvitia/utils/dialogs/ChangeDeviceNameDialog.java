/*
 * Dialog fragment for typing a new device or zone name. It is prefilled with the old name, limited
 * to a maximum character count, and the result goes to the hosting activity if that activity
 * implements GenericCallbackWithString. Callers set the old name and zone flag before the dialog
 * is created. onCreate picks up the activity callback and onCreateDialog builds the AlertDialog.
 * Both the keyboard Done action and the OK button shorten the text with
 * MagnaNamingUtils.convertToDeviceString and pass it through makeCallback.
 */
package com.selvitia.utils.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selvitia.utils.R;
import com.selvitia.utils.listeners.GenericCallbackWithString;
import com.selvitia.utils.utils.MagnaNamingUtils;

public class ChangeDeviceNameDialog extends DialogFragment {

    public static final String TAG = ChangeDeviceNameDialog.class.getSimpleName();

    // current old name, set through setOldName
    private String mOldName;

    // whether a zone is being renamed, selects the dialog title
    private boolean mIsZoneView;

    // receives the entered name, taken from the hosting activity
    private GenericCallbackWithString mGenericCallbackWithString;

    /**
     * Character cap for the text field. A value of 0 means MagnaNamingUtils.MAX_MAGNA_NAME_LENGTH
     * is used instead.
     */
    private int mMaxLength = 0;

    // default constructor
    public ChangeDeviceNameDialog() {
    }

    /**
     * The cap, old name and zone flag live only in fields. A fragment the system recreates through
     * the default constructor therefore falls back to the defaults.
     */
    public ChangeDeviceNameDialog(int maxLength) {
        mMaxLength = maxLength;
    }

    /**
     * Read only in onCreateDialog, so it must be set before the dialog is created.
     */
    public void setOldName(String oldName) {
        mOldName = oldName;
    }

    public void setIsZoneView(boolean isZoneView) {
        mIsZoneView = isZoneView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity does not implement the interface, the entered name is dropped without
        // notice.
        if (getActivity() instanceof GenericCallbackWithString) {
            mGenericCallbackWithString = (GenericCallbackWithString) getActivity();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // inflate dialog layout
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_fragment_change_device_name, null);

        final EditText productNewNameEditText = dialogView.findViewById(R.id.device_name_edit_text);

        // if not empty, set old name
        if (!TextUtils.isEmpty(mOldName)) {
            productNewNameEditText.setText(mOldName);
            // Places the cursor after the last character of the old name.
            productNewNameEditText.setSelection(mOldName.length());
        }

        // For example, new ChangeDeviceNameDialog(20) allows 20 characters, while the default
        // constructor gives 16.
        int length = mMaxLength == 0 ? MagnaNamingUtils.MAX_MAGNA_NAME_LENGTH : mMaxLength;
        // set name length
        productNewNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});

        // handle send
        productNewNameEditText.setOnEditorActionListener((v, actionId, event) -> {

            // IME_NULL covers the Enter key from a hardware keyboard, alongside the soft
            // keyboard's Done action.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                // The filter counts characters, but the name is then cut to 16 UTF-8 bytes. For
                // example, ten characters of two bytes each become eight.
                String name = MagnaNamingUtils.convertToDeviceString(productNewNameEditText.getText().toString());
                makeCallback(name);
                // Returning true consumes the action so it is not handled further.
                return true;
            }

            return false;
        });

        // set up dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        // set the inflated layout to dialog
        alertDialogBuilder.setView(dialogView);
        // OK
        alertDialogBuilder.setPositiveButton(getString(android.R.string.ok),
                (dialog, which) -> makeCallback(MagnaNamingUtils.convertToDeviceString(productNewNameEditText.getText().toString())));

        // CANCEL
        alertDialogBuilder.setNegativeButton(getString(android.R.string.cancel),
                (dialog, which) -> dialog.dismiss());

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        if (alertDialog.getWindow() != null) {
            // Asks for the soft keyboard to appear together with the dialog.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        if (mIsZoneView) {
            alertDialog.setTitle(R.string.TextZoneNewName);
        } else {
            alertDialog.setTitle(R.string.device_new_name_hint);
        }

        // show() must come first because getButton returns null until the dialog has been shown,
        // and the styling below would then fail.
        alertDialog.show();

        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        positiveButton.setBackgroundColor(getResources().getColor(R.color.dialog_btn_bg));
        positiveButton.setTextColor(getResources().getColor(R.color.dialog_btn_text_color));

        negativeButton.setBackgroundColor(getResources().getColor(R.color.dialog_btn_bg));
        negativeButton.setTextColor(getResources().getColor(R.color.dialog_btn_text_color));

        return alertDialog;
    }

    /**
     * Dismisses the dialog before delivering the value, so the callback runs while the dialog is
     * already closing.
     */
    private void makeCallback(String value) {

        // dismiss dialog
        if (getDialog() != null) {
            getDialog().dismiss();
        }

        // make callback
        if (mGenericCallbackWithString != null) {
            mGenericCallbackWithString.callback(value);
        }
    }
}
