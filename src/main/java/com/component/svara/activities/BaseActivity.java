/*
 * Base activity for Nucleus presenter screens. It binds ButterKnife fields once content is set,
 * finds the toolbar lazily, and can keep system navigation hidden. On each resume it checks that
 * Bluetooth is on and then that location is on. A missing or disabled adapter launches the system
 * enable prompt. Its result either moves on to the location check or finishes the screen as
 * canceled. When location is off on API 23 and above, a single reused dialog offers location
 * settings or leaves the screen. When location is on, a LocationEnabledEvent is posted to the
 * default EventBus.
 */
package com.component.svara.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.component.svara.R;
import com.component.svara.events.LocationEnabledEvent;
import com.selvitia.utils.utils.VolutionUtils;

import nucleus.presenter.Presenter;
import nucleus.view.NucleusAppCompatActivity;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity<PresenterType extends Presenter> extends NucleusAppCompatActivity<PresenterType> {

    protected FrameLayout mRootLayout;
    private Toolbar mToolbar;
    /**
     * Set by hideSystemNavigationUI and read on each focus gain, so the hidden state is reapplied
     * after that call.
     */
    private boolean mHideSystemNavigation;
    protected View toolbarRootView;
    private final boolean mShouldUseEventBus = false;
    /**
     * Built on first need and then reused, so repeated resumes with location off show one dialog,
     * not a stack of them.
     */
    private AlertDialog mEnableLocationAlertDialog;
    /**
     * Request code that onActivityResult matches to recognise the answer from the Bluetooth enable
     * prompt.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Binding runs after super.setContentView so the layout's views exist when the annotated
        // fields are filled.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Caches the toolbar once found and updates toolbarRootView as it goes. It returns null while
     * the layout lacks either view, and repeats the lookup on the next call.
     */
    private Toolbar getToolbar() {
        if (mToolbar == null) {
            toolbarRootView = findViewById(R.id.toolbar);
            if (toolbarRootView != null)
                mToolbar = toolbarRootView.findViewById(R.id.pax_toolbar_top);
        }
        return mToolbar;
    }

    /**
     * Requires a layout that holds both toolbar views, because the result of getToolbar is used
     * directly on each line.
     */
    void setupToolbar(Drawable icon, View.OnClickListener clickListener) {
        getToolbar().setNavigationIcon(icon);
        getToolbar().setNavigationOnClickListener(clickListener);
    }

    void hideSystemNavigationUI() {
        // The flag is set before applying so that onWindowFocusChanged keeps reapplying the same
        // visibility later.
        mHideSystemNavigation = true;
        VolutionUtils.setSystemUiVisibility(getWindow().getDecorView());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the system UI visibility on each focus gain, but only after
        // hideSystemNavigationUI has been called at least once.
        if (hasFocus && mHideSystemNavigation) {
            VolutionUtils.setSystemUiVisibility(getWindow().getDecorView());
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume on every resume, including the one after the enable prompt or
        // location settings returns. The checks therefore repeat until both pass or the screen
        // finishes.
        checkForBluetooth();
        super.onResume();
    }

    /**
     * Checks if a bluetooth adapter is available and if not prompts
     * the user to enable it or get out of the app.
     */
    public void checkForBluetooth() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // A null adapter takes the same path as a disabled one, so both launch the enable prompt.
        if (adapter == null || !adapter.isEnabled()) {
            startRequestEnableBluetooth();
        } else if (adapter != null && adapter.isEnabled()) {
            // Location is checked only once Bluetooth is confirmed on.
            checkForLocationService();
        }
    }

    private void startRequestEnableBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Bluetooth request code is handled. OK continues to the location check, cancel
        // closes this screen with RESULT_CANCELED, and any other result is ignored.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            checkForLocationService();
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void checkForLocationService() {
        // Below API 23 a disabled location gets no prompt, and the else branch then does nothing
        // either. For example, on API 22 with location off, neither branch acts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !VolutionUtils.isLocationEnabled(this)) {
            startRequestEnableLocationService();
        } else if (VolutionUtils.isLocationEnabled(this)) {
            // Posted on every resume that passes both checks, so subscribers can receive it many
            // times.
            EventBus.getDefault().post(new LocationEnabledEvent());
        }
    }

    private void startRequestEnableLocationService() {
        if (mEnableLocationAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
            // Not cancelable, so the user must choose. OK opens the system location settings and
            // keeps this screen, which rechecks on return. Cancel finishes the screen.
            builder.setTitle(R.string.enable_location_dialog_title).setMessage(R.string.enable_location_dialog_message).setCancelable(false).setPositiveButton(R.string.ok, (dialog, which) -> {
                Intent enableLocation = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(enableLocation);
            }).setNegativeButton(R.string.cancel, (dialog, which) -> {
                finish();
            });

            mEnableLocationAlertDialog = builder.create();
        }

        // The isShowing guard keeps a second call from showing the same dialog twice.
        if (!mEnableLocationAlertDialog.isShowing()) {
            mEnableLocationAlertDialog.show();

            // getButton is read after show, because the dialog's buttons exist only once it has
            // been shown.
            Button positiveButton = mEnableLocationAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negativeButton = mEnableLocationAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            positiveButton.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
            positiveButton.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
            negativeButton.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
            negativeButton.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
        }
    }

    /**
     * Returns this activity itself as the Context.
     */
    public Context getContext() {
        return this;
    }

}
