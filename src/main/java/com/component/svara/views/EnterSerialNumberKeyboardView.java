/*
 * Bottom panel for typing a serial code, with a camera-scan button and a connect button. init
 * inflates the layout and hides the system bars, keeping them hidden on visibility changes and
 * taps. It also watches the text, so that the connect button and its colour switch on at 8 or more
 * characters and off below that. Pressing Done on the keyboard calls the ConnectButtonListener
 * under the same length rule, while taps on the connect frame and the camera button go to click
 * callbacks set by the caller. The other methods run alpha, slide and fade animations to show,
 * hide, dim or restore the panel or the camera button.
 */
package com.component.svara.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.component.svara.R;
import com.component.svara.listeners.ConnectButtonListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selvitia.utils.listeners.OnAnimationDoneListener;
import com.selvitia.utils.listeners.OnAnimationDoneListenerAdapter;
import com.selvitia.utils.utils.SDKResourceHelper;
import com.selvitia.utils.utils.VolutionUtils;
import com.selvitia.utils.views.BaseView;

public class EnterSerialNumberKeyboardView extends BaseView {

    /**
     * Holds the typed serial code; its length decides whether connect is enabled.
     */
    @BindView(R.id.keyboard_view_serial_text)
    protected EditText mSerialInput;

    @BindView(R.id.camera_scan_button)
    protected FloatingActionButton fabCameraButton;

    /**
     * Its enabled flag also records whether connect is currently on, and both the text watcher and
     * the Done handler read it.
     */
    @BindView(R.id.keyboard_connect_textView)
    protected TextView pulsatingTextView;

    @BindView(R.id.keyboard_connect_frame)
    protected RelativeLayout connectFrame;

    /**
     * Receives Done presses from the keyboard; while it is null, Done only gets the default
     * handling.
     */
    private ConnectButtonListener connectButtonListener;

    /**
     * Changed only by toggleCameraActivated; this view never starts or stops the camera itself.
     */
    private boolean cameraScanningActivated = false;

    public boolean isCameraScanningActivated() {
        return cameraScanningActivated;
    }

    public EnterSerialNumberKeyboardView(Context context) {
        super(context);
    }

    public EnterSerialNumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnterSerialNumberKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(@NonNull Context context) {
        mContext = context;
        mRootView = inflate(context, R.layout.serial_number_keyboard_view, null);
        setRootView(mRootView);

        // Re-hiding on every visibility change and on every tap keeps the system bars hidden while
        // this view is shown.
        setOnSystemUiVisibilityChangeListener(visibility -> hideSystemUI());
        setOnClickListener(view -> hideSystemUI());

        hideSystemUI();

        mSerialInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: going from 7 to 8 characters enables connect and gives the label the
                // accent colour, and deleting back to 7 disables it and greys it. The enabled
                // check skips this work on keystrokes that don't cross the threshold.
                if (mSerialInput.getText().length() >= 8) {
                    if (!pulsatingTextView.isEnabled()) {
                        setConnectEnabled(true);
                        updatePulsating();
                    }
                } else {
                    if (pulsatingTextView.isEnabled()) {
                        setConnectEnabled(false);
                        updatePulsating();
                    }
                }
            }
        });

        mSerialInput.setFocusable(true);
        mSerialInput.setFocusableInTouchMode(true);
        mSerialInput.setEnabled(true);

        // Labels the keyboard's Done action with the connect string.
        mSerialInput.setImeActionLabel(mContext.getString(R.string.keyboard_connect_button), EditorInfo.IME_ACTION_DONE);
        mSerialInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && pulsatingTextView.isEnabled()
                    && mSerialInput.getText().length() >= 8 && connectButtonListener != null) {
                // Done reaches the listener only while connect is enabled, the serial has at
                // least 8 characters and a listener has been set.
                connectButtonListener.onClick();
            }
            // Always false, so the input method's default Done handling still runs after the
            // listener call.
            return false;
        });

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED followed by restartInput opens the keyboard on the serial field as soon as
        // the view is set up.
        imm.showSoftInput(mSerialInput, InputMethodManager.SHOW_FORCED);
        imm.restartInput(mSerialInput);
    }

    public String getSerialCode() {
        // Returns an empty string when the field is not bound, so callers never get null.
        if (mSerialInput != null) {
            return mSerialInput.getText().toString();
        } else {
            return "";
        }
    }

    public void setSerialCode(String code) {
        if (mSerialInput != null) {
            mSerialInput.setText(code);
        }
    }

    private void hideSystemUI() {
        VolutionUtils.setSystemUiVisibility(this);
    }

    /**
     * Toggle whether the user is currently looking for a code to scan with the camera or not.
     * This switches the icon on the fab button as well
     */
    public void toggleCameraActivated() {
        // Example: starting from false, the first call sets true and shows the end icon, and the
        // next call sets false and shows the start icon.
        cameraScanningActivated = !cameraScanningActivated;

        int nextButtonIcon;
        if (cameraScanningActivated) {
            nextButtonIcon = R.drawable.camera_end_icon;
        } else {
            nextButtonIcon = R.drawable.camera_start_icon;
        }

        fabCameraButton.setImageResource(nextButtonIcon);
    }

    /**
     * Sets the callback for the camera button
     *
     * @param callback the callback
     */
    public void setCameraOnClickCallback(OnClickListener callback) {
        fabCameraButton.setOnClickListener(callback);
    }

    /**
     * Properly call the click of the fab button
     */
    public void fabCameraButtonClick() {
        // callOnClick runs only when a listener is set, so calling this before
        // setCameraOnClickCallback does nothing.
        if (fabCameraButton.hasOnClickListeners()) {
            fabCameraButton.callOnClick();
        }
    }

    /**
     * Set the callback for when the user taps on the connect button
     *
     * @param callback the callback
     */
    public void setConnectOnClickCallback(OnClickListener callback) {
        // Taps on the frame go to this callback, not to connectButtonListener, which only keyboard
        // Done reaches.
        connectFrame.setOnClickListener(callback);
    }

    /**
     * Enable/Disable the connect button element
     *
     * @param isEnabled if true the button will be enabled
     */
    public void setConnectEnabled(boolean isEnabled) {
        // All four flags change together, so the label state read by the watcher matches whether
        // the frame takes taps.
        pulsatingTextView.setEnabled(isEnabled);
        connectFrame.setEnabled(isEnabled);
        connectFrame.setClickable(isEnabled);
        connectFrame.setActivated(isEnabled);
    }

    public void updatePulsating() {
        // Uses the same 8-character threshold as the watcher, so the colour follows the text
        // length rather than the enabled state.
        if (mSerialInput.getText().length() >= 8) {
            pulsatingTextView.setTextColor(SDKResourceHelper.getColor(mContext, R.color.colorAccent));
        } else {
            pulsatingTextView.setTextColor(SDKResourceHelper.getColor(mContext, R.color.grey));
        }
    }

    public void disableCameraButton() {
        // Fill-after keeps the button at alpha 0 after 500 ms, and clickable false stops taps
        // while it stays in the layout.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        fabCameraButton.startAnimation(alphaAnimation);
        fabCameraButton.setClickable(false);
        fabCameraButton.setActivated(false);
    }

    public void enableCameraButton() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        fabCameraButton.startAnimation(alphaAnimation);
        fabCameraButton.setClickable(true);
        fabCameraButton.setActivated(true);
    }

    /**
     * Animate the bottom bar bringing it up from the bottom of the view. Once the bottom bar is up, it will be static until the caller
     * sets it to visibility GONE
     */
    public void bringUpFromBottom() {
        // Sets the panel's own alpha to 1 so it is fully opaque under the animated fade-in.
        setAlpha(1.0f);
        Animation slideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_from_bottom_keyboard);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        // true shares one interpolator across the slide and the fade; without fill-after, the view
        // returns to its layout position when the animation ends.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillEnabled(true);
        animationSet.addAnimation(slideAnimation);
        animationSet.addAnimation(fadeInAnimation);
        startAnimation(animationSet);
    }

    /**
     * Animate the keyboard view to the bottom of the screen
     *
     */
    public void bringDownToBottom(OnAnimationDoneListener onAnimationDoneListener) {

        Animation slideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_to_bottom);
        slideAnimation.setFillAfter(true);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        fadeOutAnimation.setFillAfter(true);
        // Fill-after on the set and on each child keeps the view slid down and faded once done;
        // the caller's listener is wrapped and attached to the whole set rather than to either
        // child.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(slideAnimation);
        animationSet.addAnimation(fadeOutAnimation);
        animationSet.setAnimationListener(new OnAnimationDoneListenerAdapter(onAnimationDoneListener));
        startAnimation(animationSet);
    }

    /**
     * Starts a fade out animation that will remain to a faded state after it is done
     */
    public void fadeOutToDisabled() {
        // Connect is disabled before the fade starts, so taps stop at once; fill-after then holds
        // the panel at 0.3 alpha.
        setConnectEnabled(false);
        final AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.3f);
        alphaAnim.setDuration(500);
        alphaAnim.setFillAfter(true);
        startAnimation(alphaAnim);
    }

    /**
     * Starts a fade in animation that will remain fully visible after it is done
     */
    public void fadeInToEnabled() {
        // Enables connect whatever the serial length is; if the code is shorter than 8 characters,
        // the watcher disables it again on the next text change.
        setConnectEnabled(true);

        final AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 1.0f);
        alphaAnim.setDuration(500);
        alphaAnim.setFillAfter(true);
        startAnimation(alphaAnim);
    }

    /**
     * Passing null stops Done presses from reaching any listener.
     */
    public void setConnectButtonListener(ConnectButtonListener listener) {
        this.connectButtonListener = listener;
    }
}
