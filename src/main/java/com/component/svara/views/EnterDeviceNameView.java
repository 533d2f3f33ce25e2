/*
 * Shows a name-entry field and drives the soft keyboard for it. init inflates the layout, and
 * showKeyboardAndEnterName then pre-fills a fixed default name and forces the keyboard open. The
 * keyboard is re-shown on every focus change until the user presses Done, which hands the typed
 * text to the caller's callback and hides the keyboard. init must have run first, because the
 * field is looked up in mRootView.
 */
package com.component.svara.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.component.svara.R;
import com.selvitia.utils.listeners.GenericCallbackWithString;
import com.selvitia.utils.views.BaseView;

public class EnterDeviceNameView extends BaseView {

    /**
     * Set when Done is pressed. From then on, focus changes no longer reopen the keyboard, and
     * nothing here clears it again.
     */
    private boolean mHasDecidedName = false;

    public EnterDeviceNameView(Context context) {
        super(context);
    }

    public EnterDeviceNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnterDeviceNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(@NonNull Context context) {
        mContext = context;
        mRootView = inflate(context, R.layout.device_enter_name_view, null);
        setRootView(mRootView);
    }

    public void showKeyboardAndEnterName(final GenericCallbackWithString listener) {
        final EditText nameInput = mRootView.findViewById(R.id.device_name_edit_text);

        nameInput.setText("Inventer");
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameInput, InputMethodManager.SHOW_FORCED);
        // Restarting input after showing the keyboard makes the input method start a fresh session
        // on the pre-filled text.
        imm.restartInput(nameInput);

        // Show the keyboard again on focus changes until a name has been entered
        nameInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!mHasDecidedName) {
                // Posting defers the show until the focus change has finished, when the field can
                // take the keyboard.
                nameInput.post(() -> {
                    imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
                });
            }
        });

        nameInput.requestFocus();

        nameInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mHasDecidedName = true;
                listener.callback(v.getText().toString());

                //Hide the keyboard
                imm.hideSoftInputFromWindow(nameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Returning true consumes Done, while any other action returns false so the
                // default handling still runs.
                return true;
            }
            return false;
        });
    }

}
