package com.component.svara.activities.calima;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.component.svara.R;
import com.component.svara.presenters.calima.CalimaBasePresenter;
import com.component.svara.views.DeviceSettingsView;
import com.component.svara.views.SkySettingsView;
import com.selvitia.utils.dialogs.ChangeDeviceNameDialog;
import com.selvitia.utils.utils.SDKResourceHelper;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.connection.Control;
import com.selvitia.wrapper.acdeviceconnection.device.CalimaDevice;
import com.selvitia.wrapper.acdeviceconnection.device.SkyDevice;
import com.selvitia.wrapper.activity.DeviceListActivity;

import java.util.Stack;

import nucleus.factory.RequiresPresenter;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base for device screens tied to CalimaBasePresenter through the Nucleus annotation. It keeps a
 * stack of views layered in mRootLayout. Pushing hides the current top; popping removes the top
 * and shows the one below. The toolbar settings button is visible only while the stack holds at
 * most one view. setupLayout must run before the toolbar and stack methods, since they use
 * mToolbar and mRootLayout directly. Toolbar back variants either go back normally, disconnect and
 * open the device list, or pop a stacked view. Disconnection goes through the
 * ACDeviceConnectionManager singleton, off the main thread.
 */
@RequiresPresenter(CalimaBasePresenter.class)
public class CalimaBaseActivity<Presenter extends CalimaBasePresenter> extends BaseActivity<Presenter> {

    /**
     * Built once per creation and pushed onto the stack each time device settings is opened.
     */
    private DeviceSettingsView mDeviceSettingsView;
    private SkySettingsView mSkySettingsView;

    private MomentoSettingScreen momentoSettingScreen;
    /**
     * Each entry is also a child of mRootLayout, and only the top entry is left visible.
     */
    private final Stack<View> mBackStack = new Stack<>();
    private int mUnit;

    protected Context mContext;
    protected boolean mShouldUseEventBus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The settings views are built on every creation, including a state restore.
        mDeviceSettingsView = new DeviceSettingsView(this);
        mSkySettingsView = new SkySettingsView(this);

        // Defaults to 0 when the launching intent has no "unit" extra.
        mUnit = getIntent().getIntExtra("unit", 0);
    }

    /**
     * Sets content, which also binds ButterKnife, then finds the root layout and the toolbar. The
     * support action bar is set only when both toolbar views are found.
     */
    void setupLayout(int layoutId, int rootLayoutId) {
        setContentView(layoutId);

        mRootLayout = findViewById(rootLayoutId);

        // setting up the toolbar
        toolbarRootView = findViewById(R.id.toolbar);
        if (toolbarRootView != null) {
            mToolbar = toolbarRootView.findViewById(R.id.pax_toolbar_top);
            if (mToolbar != null) {
                setSupportActionBar(mToolbar);
            }
        }
    }

    /**
     * Tinted back arrow whose tap runs onBackPressed, so it pops stacked views or opens the device
     * list.
     */
    void setupBackPressToolbar() {
        Drawable backButton = SDKResourceHelper.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        backButton.setColorFilter(SDKResourceHelper.getColor(this, R.color.global_tint_color), PorterDuff.Mode.SRC_ATOP);
        setupToolbar(backButton, v -> onBackPressed());
    }

    /**
     * Tinted back arrow whose tap disconnects the device first instead of popping views.
     */
    void setupDisconnectBackToolbar() {
        Drawable backButton = SDKResourceHelper.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        backButton.setColorFilter(SDKResourceHelper.getColor(this, R.color.global_tint_color), PorterDuff.Mode.SRC_ATOP);
        setupToolbar(backButton, v -> disconnectAndOpenDeviceList());
    }

    /**
     * Tinted back arrow whose tap pops stacked views, then falls back to the default back.
     */
    void setupPopViewBackToolbar() {
        Drawable backButton = SDKResourceHelper.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        backButton.setColorFilter(SDKResourceHelper.getColor(this, R.color.global_tint_color), PorterDuff.Mode.SRC_ATOP);
        setupToolbar(backButton, v -> popViewOrDefaultBack());
    }

    @Override
    public void setupToolbar(Drawable icon, View.OnClickListener clickListener) {
        // Uses mToolbar directly rather than getToolbar, so setupLayout or getToolbar must have
        // set it first.
        mToolbar.setNavigationIcon(icon);
        mToolbar.setNavigationOnClickListener(clickListener);
    }

    public void setToolBarTitle(String title)
    {
        // Unlike setTitleForMode, this also forces a white title color.
        mToolbar.setTitleTextColor(SDKResourceHelper.getColor(this, R.color.white));
        mToolbar.setTitle(title);
    }

    public void setTitleForMode(String title)
    {
        mToolbar.setTitle(title);
    }

    void setupSettings() {
        // Tinted settings icon whose tap pushes the device settings view. The Momento variant
        // opens a separate activity, and the Sky variant pushes the Sky view.
        Drawable settingsButton = SDKResourceHelper.getDrawable(this, R.drawable.settings);
        settingsButton.setColorFilter(SDKResourceHelper.getColor(this, R.color.global_tint_color), PorterDuff.Mode.SRC_ATOP);
        setupSettingsToolbar(settingsButton, v -> showDeviceSettings());
    }

    void setupMomentoSettings() {
        Drawable settingsButton = SDKResourceHelper.getDrawable(this, R.drawable.settings);
        settingsButton.setColorFilter(SDKResourceHelper.getColor(this, R.color.global_tint_color), PorterDuff.Mode.SRC_ATOP);
        setupSettingsToolbar(settingsButton, v -> showMomentoSettings());
    }


    void setupSkySettings() {
        Drawable settingsButton = SDKResourceHelper.getDrawable(this, R.drawable.settings);
        settingsButton.setColorFilter(SDKResourceHelper.getColor(this, R.color.global_tint_color), PorterDuff.Mode.SRC_ATOP);
        setupSettingsToolbar(settingsButton, v -> showSkyDeviceSettings());
    }

    private void showMomentoSettings()
    {
        // Opens a separate activity, so nothing is added to this screen's back stack.
        startActivity(new Intent(getApplicationContext(), MomentoSettingScreen.class));
    }

    private void showDeviceSettings() {
        addViewWithBackStack(mDeviceSettingsView);
    }

    private void showSkyDeviceSettings() {
        addViewWithBackStack(mSkySettingsView);
    }

    /**
     * Example: with an empty stack, pushing A leaves size 1 and shows settings. Pushing B then
     * hides A, leaves size 2 and hides settings. A view can sit in the stack only once at a time,
     * since addView rejects a child that already has a parent.
     */
    public void addViewWithBackStack(View view) {
        if (!mBackStack.isEmpty()) {
            mBackStack.peek().setVisibility(View.GONE);
        }
        mBackStack.add(view);
        mRootLayout.addView(view);
        updateActionBarButton();
    }

    /**
     * Example: at size 2, the top view is removed, A is shown again and settings reappears. At
     * size 1 or 0 it uses the default activity back rather than this class's onBackPressed.
     */
    public void popViewOrDefaultBack() {
        if (mBackStack.size() > 1) {
            // The top is removed from the layout before popping, because peek still refers to it.
            mRootLayout.removeView(mBackStack.peek());
            mBackStack.pop();
            mBackStack.peek().setVisibility(View.VISIBLE);
            updateActionBarButton();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // At the bottom of the stack this opens the device list and ends this screen, so its
        // presenter stops what the screen started and disconnects.
        if (mBackStack.size() > 1) {
            mRootLayout.removeView(mBackStack.peek());
            mBackStack.pop();
            mBackStack.peek().setVisibility(View.VISIBLE);
            updateActionBarButton();
        } else {
            Intent intent = new Intent(getApplicationContext(), DeviceListActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void disconnectAndOpenDeviceList() {

        // Disconnect runs on an io thread and results arrive on the main thread, so startActivity
        // runs on the UI thread. Both outcomes open the device list without finishing this screen.
        // Only success clears Control's data.
        ACDeviceConnectionManager.getInstance().getDevice().disconnect()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(device -> {
                    Log.d("Disc", "Success");
                    Control.getInstance().clearData();
                    Intent intent = new Intent(getApplicationContext(), DeviceListActivity.class);
                    startActivity(intent);
                }, error -> {
                    Intent intent = new Intent(getApplicationContext(), DeviceListActivity.class);
                    startActivity(intent);
                    Log.e("Disc", "Failure", error);
                });

    }

    /**
     * Needs toolbarRootView to hold the settings button, since show and hide look it up there.
     */
    private void updateActionBarButton() {
        if (mBackStack.size() > 1) {
            hideToolbarSettings();
        } else {
            showToolbarSettings();
        }
    }

    public void showChangeNameView() {
        ChangeDeviceNameDialog dialog = new ChangeDeviceNameDialog();
        // Prefills the dialog with the FAN_DESCRIPTION parameter read as a String from the device
        // the connection manager holds.
        dialog.setOldName(ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.FAN_DESCRIPTION.getName(), String.class));
        dialog.show(getSupportFragmentManager(), ChangeDeviceNameDialog.TAG);
    }

    public void showChangeSkyNameView()
    {
        ChangeDeviceNameDialog dialog = new ChangeDeviceNameDialog();
        // Same flow as showChangeNameView, but reads the name with the SkyDevice parameter key.
        dialog.setOldName(ACDeviceConnectionManager.getInstance().getDevice().getParam(SkyDevice.Param.FAN_DESCRIPTION.getName(), String.class));
        dialog.show(getSupportFragmentManager(), ChangeDeviceNameDialog.TAG);
    }

    @Override
    public void connectionLost()
    {

        // Unlike the base version, OK uses R.string.simple_ok and opens the device list without
        // finishing this screen.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(R.string.connection_was_lost).setPositiveButton((R.string.simple_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), DeviceListActivity.class);
                startActivity(intent);
            }
        }).setCancelable(false).create();

        alertDialog.show();

        // The button exists only after show, so styling follows it.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(getResources().getColor(R.color.dialog_btn_bg));
        positiveButton.setTextColor(getResources().getColor(R.color.dialog_btn_text_color));

    }

}
