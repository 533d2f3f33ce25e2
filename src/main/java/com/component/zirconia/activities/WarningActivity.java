package com.component.zirconia.activities;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.component.zirconia.R;
import com.component.zirconia.adapters.WarningInfoListAdapter;
import com.component.zirconia.event.DeviceReadingCompleteEvent;
import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.presenter.WarningPresenter;
import com.component.zirconia.utils.ZirconiaDatabaseStorage;
import com.selvitia.utils.dialogs.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;

import org.greenrobot.eventbus.Subscribe;

/**
 * The unit's devices with the state of each. The stored devices are shown; with none stored they
 * are read from the master first.
 */
@RequiresPresenter(WarningPresenter.class)
public class WarningActivity extends BaseActivity<WarningPresenter> {

    private WarningInfoListAdapter mAdapter;
    private DialogFragment mProgressDialog;

    public WarningActivity() {
        super(R.layout.warning_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle(getString(R.string.TextWarnings));
        mToolbar.setTitleTextColor(Color.WHITE);

        RecyclerView list = findViewById(R.id.warning_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new WarningInfoListAdapter(this, new ArrayList<>());
        list.setAdapter(mAdapter);

        List<DeviceItem> devices = ZirconiaDatabaseStorage.getInstance(this).readAddedDevices();
        if (devices.isEmpty()) {
            mProgressDialog = new ProgressDialogFragment();
            mProgressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.class.getSimpleName());
            getPresenter().readDeviceInfo(this);
        } else {
            fillDeviceInfo(devices);
        }
    }

    @Subscribe
    public void onDeviceReadingCompleted(DeviceReadingCompleteEvent event) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        fillDeviceInfo(ZirconiaDatabaseStorage.getInstance(this).readAddedDevices());
    }

    private void fillDeviceInfo(List<DeviceItem> devices) {
        for (DeviceItem item : devices) {
            mAdapter.addDevice(item);
        }
    }
}
