/*
 * Base activity for Nucleus presenter screens. It binds ButterKnife after the content view is set
 * and registers with EventBus only when its flag is set. It also offers toolbar helpers for the
 * navigation icon, the centre logo and a settings button that can be shown or hidden. Each resume
 * checks that Bluetooth is on and launches the system enable prompt if not. A flag set when that
 * prompt returns skips the check once, so the next check happens on a later resume. connectionLost
 * shows a non-cancelable dialog that opens DeviceListActivity and finishes this screen.
 */
package com.component.svara.activities.calima;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.component.svara.R;
import com.selvitia.utils.utils.VolutionUtils;
import com.selvitia.wrapper.activity.DeviceListActivity;

import nucleus.presenter.Presenter;
import nucleus.view.NucleusAppCompatActivity;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity<PresenterType extends Presenter> extends NucleusAppCompatActivity<PresenterType> {

    /**
     * Filled lazily by getToolbar or set directly by subclasses such as
     * CalimaBaseActivity.setupLayout.
     */
    protected Toolbar mToolbar;
    protected FrameLayout mRootLayout;
    private boolean mHideSystemNavigation;
    protected View toolbarRootView;
    /**
     * Read in both onCreate and onDestroy. It must hold the same value at both points, or a
     * register call is left without its matching unregister.
     */
    boolean mShouldUseEventBus = false;
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Set by onActivityResult and consumed by the next onResume, so it suppresses exactly one
     * check.
     */
    private boolean mSkipNextBluetoothCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mShouldUseEventBus) {
            // Registration happens after super.onCreate, and unregistration before
            // super.onDestroy, so the subscription spans the whole created lifetime.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        if (mShouldUseEventBus) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * Package-private lazy lookup that caches the toolbar and sets toolbarRootView; it returns
     * null while the layout lacks either view.
     */
    Toolbar getToolbar() {
        if (mToolbar == null) {
            toolbarRootView = findViewById(R.id.toolbar);
            if (toolbarRootView != null)
                mToolbar = toolbarRootView.findViewById(R.id.pax_toolbar_top);
        }
        return mToolbar;
    }

    /**
     * Looks the toolbar up again on each call without caching the logo. It overwrites
     * toolbarRootView and returns null when the layout has no toolbar.
     */
    protected ImageView getCenterLogo() {
        toolbarRootView = findViewById(R.id.toolbar);
        if(toolbarRootView != null)
            return toolbarRootView.findViewById(R.id.toolbar_center_logo);
        return null;
    }

    protected void setupToolbar(Drawable icon, View.OnClickListener clickListener) {
        getToolbar().setNavigationIcon(icon);
        getToolbar().setNavigationOnClickListener(clickListener);
    }

    protected void setupSettingsToolbar(Drawable icon, View.OnClickListener clickListener) {
        // Uses toolbarRootView as it stands, so getToolbar, getCenterLogo or a subclass must have
        // set it first. The same holds for showToolbarSettings and hideToolbarSettings.
        ImageButton settingsButton = toolbarRootView.findViewById(R.id.toolbar_settings_button_core);
        settingsButton.setImageDrawable(icon);
        settingsButton.setOnClickListener(clickListener);
    }

    protected void showToolbarSettings() {
        ImageButton settingsButton = toolbarRootView.findViewById(R.id.toolbar_settings_button_core);
        settingsButton.setVisibility(View.VISIBLE);
    }

    protected void hideToolbarSettings() {
        ImageButton settingsButton = toolbarRootView.findViewById(R.id.toolbar_settings_button_core);
        // GONE also frees the button's space in the toolbar layout, whereas VISIBLE in
        // showToolbarSettings restores it.
        settingsButton.setVisibility(View.GONE);
    }


    protected void hideSystemNavigationUI() {
        mHideSystemNavigation = true;
        // The flag is set first so that onWindowFocusChanged reapplies the visibility on later
        // focus gains.
        VolutionUtils.setSystemUiVisibility(getWindow().getDecorView());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && mHideSystemNavigation) {
            VolutionUtils.setSystemUiVisibility(getWindow().getDecorView());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after super.onResume, on every resume except the one right after the prompt returns.
        if (mSkipNextBluetoothCheck) {
            mSkipNextBluetoothCheck = false;
        } else {
            CheckForBluetooth();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the Bluetooth request sets the flag, whether accepted or refused. Android
        // delivers onActivityResult before the onResume that follows, so the flag is in place for
        // that resume.
        if (requestCode == REQUEST_ENABLE_BT) {
            mSkipNextBluetoothCheck = true;
        }
    }

    /**
     * Checks if a bluetooth adapter is available and if not prompts
     * the user to enable it.
     */
    private void CheckForBluetooth() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // A null adapter is treated like a disabled one and also launches the prompt.
        if (adapter == null || !adapter.isEnabled()) {
            startRequestEnableBluetooth();
        }
    }

    /**
     * The user's answer is not acted on. The check is skipped on the resume right after the prompt
     * returns and repeats on later resumes.
     */
    private void startRequestEnableBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    public void connectionLost()
    {

        // Built as a framework AlertDialog and made non-cancelable, so OK is the only way out.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(R.string.connection_was_lost).setPositiveButton((android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), DeviceListActivity.class);
                startActivity(intent);
                // finish removes this screen, so back from the device list does not return to it.
                finish();
            }
        }).setCancelable(false).create();

        alertDialog.show();

        // The button exists only after show, so styling follows it.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(getResources().getColor(R.color.dialog_btn_bg));
        positiveButton.setTextColor(getResources().getColor(R.color.dialog_btn_text_color));

    }
    /**
     * Returns this activity itself as the Context.
     */
    public Context getContext() {
        return this;
    }

}
