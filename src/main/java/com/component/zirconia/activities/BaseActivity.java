package com.component.zirconia.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.component.zirconia.R;
import com.component.zirconia.event.ConnectionLostEvent;
import com.component.zirconia.event.DeviceReadingCompleteEvent;
import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.presenter.ZirconiaBasePresenter;
import com.component.zirconia.utils.ZirconiaDatabaseStorage;
import com.component.zirconia.view.HeaderView;
import com.selvitia.utils.dialogs.ProgressDialogFragment;
import com.selvitia.wrapper.activity.DeviceListActivity;

import java.util.List;

import nucleus.presenter.Presenter;
import nucleus.view.NucleusAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base screen of the Zirconia package: the subclass layout under the toolbar and the global
 * banner header. The presenter holds the view only while the screen is resumed, and a lost
 * connection ends the screen on the device list.
 */
public class BaseActivity<P extends Presenter> extends NucleusAppCompatActivity<P> {

    protected Toolbar mToolbar;
    protected HeaderView header;
    private final int mLayoutResId;
    private DialogFragment mProgressDialog;

    protected BaseActivity(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zirconia_base_activity);
        // Inflated here so that the subclass binds its views right after super.onCreate.
        getLayoutInflater().inflate(mLayoutResId, (ViewGroup) findViewById(R.id.zirconia_content), true);
        mToolbar = findViewById(R.id.pax_toolbar_top);
        header = findViewById(R.id.header_view);
        header.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The first resume hands the view over in super.onResume; later ones here.
        if (getPresenter() != null && getPresenter().getView() == null) {
            getPresenter().takeView(this);
        }
    }

    /**
     * Drops the view so that a paused screen's presenter no longer acts on events. A screen still
     * waiting for its device read keeps listening until the read completes.
     */
    @Override
    protected void onPause() {
        if (mProgressDialog == null && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (getPresenter() != null) {
            getPresenter().dropView();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Shows the stored devices; with none stored, reads them from the master under the progress
     * dialog and shows them once the read completes.
     */
    protected void readDevices() {
        List<DeviceItem> devices = ZirconiaDatabaseStorage.getInstance(this).readAddedDevices();
        if (devices.isEmpty()) {
            mProgressDialog = new ProgressDialogFragment();
            mProgressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.class.getSimpleName());
            ((ZirconiaBasePresenter<?>) getPresenter()).readDeviceInfo(this);
        } else {
            fillDeviceList(devices);
        }
    }

    @Subscribe
    public void onDeviceReadingCompleted(DeviceReadingCompleteEvent event) {
        if (mProgressDialog != null) {
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
        fillDeviceList(ZirconiaDatabaseStorage.getInstance(this).readAddedDevices());
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Shows the devices read; the screens that list them fill their list here.
     */
    protected void fillDeviceList(List<DeviceItem> devices) {
    }

    @Subscribe
    public void onConnectionLost(ConnectionLostEvent event) {
        connectionLost();
    }

    /**
     * Not cancelable. OK opens the device list and finishes this screen.
     */
    public void connectionLost() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(R.string.connection_was_lost)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    startActivity(new Intent(getApplicationContext(), DeviceListActivity.class));
                    finish();
                }).setCancelable(false).create();
        alertDialog.show();

        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(getResources().getColor(R.color.dialog_btn_bg));
        positiveButton.setTextColor(getResources().getColor(R.color.dialog_btn_text_color));
    }
}
