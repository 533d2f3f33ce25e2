/*
 * Lists the devices saved by every registered component, together with the devices a shared
 * scanner currently detects. Open and delete requests are routed to the component that owns each
 * device's type. onCreate loads the saved devices; if there are none and no deletion has happened,
 * it redirects to StartActivity and finishes. Between onResume and onPause it holds EventBus
 * registration, a Bluetooth state receiver and a scanner observer, and onPause releases all three.
 * mIsRefreshed stops a deletion that empties the list from sending the user back to the start
 * screen.
 */
package com.selvitia.wrapper.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.interfaces.VolutionComponent;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.module.business.models.ScannedDeviceInfo;
import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.module.business.scanner.global.ScannerImpl;
import com.selvitia.module.business.scanner.global.callbacks.AvailableDevicesObserver;
import com.selvitia.utils.BaseActivity;
import com.selvitia.utils.utils.AlertManager;
import com.selvitia.utils.utils.ConnectionUtils;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.utils.utils.SDKResourceHelper;
import com.selvitia.utils.utils.ThreadUtils;
import com.selvitia.wrapper.R;
import com.selvitia.wrapper.event.BluetoothStateChangedEvent;
import com.selvitia.wrapper.event.DeleteAddedDeviceEvent;
import com.selvitia.wrapper.event.OpenDeviceEvent;
import com.selvitia.wrapper.event.RefreshDeviceListEvent;
import com.selvitia.wrapper.receiver.BluetoothStateChangedReceiver;
import com.selvitia.wrapper.view.DeviceSelectView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeviceListActivity extends BaseActivity implements AvailableDevicesObserver {
    private static final String TAG = LogUtils.makeLogTag(DeviceListActivity.class);
    private ScannerImpl mScanner;
    private BluetoothStateChangedReceiver mReceiver;
    /**
     * readAllAddedDevices clears and refills this same list instance and returns it, so assigning
     * its result keeps the same object.
     */
    private List<VolutionDevice> mVolutionDevices = new ArrayList<>();
    @BindView(R.id.device_select_view)
    protected DeviceSelectView mDeviceSelectView;
    /**
     * Set to true by a delete so that checkIfDevicesAdded shows the empty view instead of
     * redirecting; reset to false after a successful add result.
     */
    private boolean mIsRefreshed;


    public DeviceListActivity() {
        super(R.layout.activity_device_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate, which receives the layout id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        // Binding through DeviceListActivity_ViewBinding fills mDeviceSelectView and wires the
        // fab, so it must come before the first use of the view.
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Marks the list view as a transition group so content transitions move it as one
            // unit.
            mDeviceSelectView.setTransitionGroup(true);
        }
        Drawable infoIcon = SDKResourceHelper.getDrawable(this, R.drawable.instructions);
        infoIcon.setColorFilter(SDKResourceHelper.getColor(this, R.color.global_tint_color), PorterDuff.Mode.SRC_ATOP);
        // This flag is set true here and cleared again in onPause.
        SharedPreferencesManager.getInstance().setApplicationNewLaunch(true);
        setupToolbar(infoIcon, view -> ConnectionUtils.openUrl(DeviceListActivity.this, R.string.brand_information_url));
        mIsRefreshed = false;
        // The scanner may be null; startScanningDevices and stopScanningDevices both skip it in
        // that case.
        mScanner = VolutionBusinessModule.getInstance().getVolutionComponentsManager().getScanner();
        checkIfDevicesAdded();
    }

    private List<VolutionDevice> readAllAddedDevices() {
        List<VolutionComponent> components = VolutionBusinessModule.getInstance().getVolutionComponentsManager().getVolutionComponents();
        // Clearing first means repeated calls rebuild the list instead of appending duplicates.
        mVolutionDevices.clear();
        System.out.println("The component size  = " + components.size());

        for (VolutionComponent component : components) {
            // Devices are appended in component order, so devices from the first component come
            // first.
            mVolutionDevices.addAll(component.getVolutionDatabaseStorage().readAddedDevices());
        }
        return mVolutionDevices;
    }

    @OnClick(R.id.device_select_fab)
    void fabOnClick() {
        startActivity(new Intent(getApplicationContext(), SelectMomentoActivity.class));
    }

    private void showNoDevices() {
        mDeviceSelectView.updateEmptyView();
    }

    private void setupDeviceSelectView(List<VolutionDevice> addedDevices) {
        mDeviceSelectView.updateAddedDevices(addedDevices);
    }

    private void setAvailableDevices(List<ScannedDeviceInfo> devices) {
        mDeviceSelectView.setAvailableDevices(devices);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The status scanner is set up before scanning starts, and onPause clears it again via
        // stopScanningDevices.
        mDeviceSelectView.setupDeviceStatusScanner();
        startScanningDevices();
        // EventBus throws if a subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Keeping the receiver in a field lets onPause unregister the exact instance and null it,
        // so the next onResume registers a fresh one.
        if (mReceiver == null) {
            mReceiver = new BluetoothStateChangedReceiver();
            IntentFilter mFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mReceiver, mFilter);
        }
        super.onResume();
    }

    /**
     * Returns true if any component reports device type 1; the loop visits every component without
     * stopping early.
     */
    private boolean hasMagnaComponent() {
        boolean hasMagna = false;
        List<VolutionComponent> components = VolutionBusinessModule.getInstance().getVolutionComponentsManager().getVolutionComponents();
        for (VolutionComponent component : components) {
            if (component.getDeviceType() == 1) {
                hasMagna = true;
            }
        }
        return hasMagna;
    }

    @Override
    protected void onPause() {
        stopScanningDevices();
        SharedPreferencesManager.getInstance().setApplicationNewLaunch(false);
        // onResume always registers before this point, so the unregister here is paired with it.
        EventBus.getDefault().unregister(this);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onPause();
    }

    private void startScanningDevices() {
        if (mScanner != null) {
            mScanner.registerObserver(this);
            mScanner.start();
        }
    }

    private void stopScanningDevices() {
        if (mScanner != null) {
            mScanner.removeObserver(this);
            mScanner.stop();
            mDeviceSelectView.clearDeviceStatusScanner();
        }
    }

    private void checkIfDevicesAdded() {
        mVolutionDevices = readAllAddedDevices();
        // Example: on a first launch with no saved devices and mIsRefreshed false, the user is
        // sent to StartActivity and this activity finishes. After deleting the last device,
        // mIsRefreshed is true, so the empty list is shown instead.
        if (mVolutionDevices.isEmpty() && !mIsRefreshed) {
            SharedPreferencesManager.getInstance().setFirstSetup(true);
            Intent startIntent = new Intent(this, StartActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(startIntent);
            finish();
        } else {
            setupDeviceSelectView(mVolutionDevices);
            // updateEmptyView is called after the list is set in both the empty and non-empty
            // cases.
            showNoDevices();
        }
    }

    @Subscribe
    public void deleteAddedDevice(DeleteAddedDeviceEvent event) {
        final VolutionDevice device = event.getDevice();
        // Set before the delete so that its success callback, checkIfDevicesAdded, does not
        // redirect when the list becomes empty.
        mIsRefreshed = true;
        // On success the list is reloaded from storage. On failure an alert with an empty title is
        // shown, the error is logged, and the list stays as it was.
        getComponentByDeviceType(device.getType()).getVolutionDatabaseStorage().deleteAddedDevice(device.getId(), this::checkIfDevicesAdded,
                error -> {
                    new AlertManager(DeviceListActivity.this).showAlertDialog("", getString(R.string.device_removal_error_message));
                    LogUtils.LOGE(TAG, "Delete VolutionDevice", error);
                });

    }

    @Subscribe
    public void openDevice(OpenDeviceEvent event) {
        // Navigation is delegated to the component whose type matches the device, so each
        // component opens its own screens.
        getComponentByDeviceType(event.getDevice().getType()).getVolutionNavigator().
                handleOpenDeviceEvent(this, event.getDevice());
    }

    @Subscribe
    public void BluetoothStateChanged(BluetoothStateChangedEvent event) {
        // Any Bluetooth state change restarts scanning through the same path used by onResume.
        startScanningDevices();
    }

    @Override
    public void onAvailableDevicesListUpdated(List<ScannedDeviceInfo> devices) {
        // Scanner callbacks may arrive off the main thread, and the view update has to run on it.
        ThreadUtils.runOnMainThread(() -> setAvailableDevices(devices));
    }

    @Override
    public void resetDeviceList() {
        // The observer callback reuses the EventBus handler so both paths reload the list the same
        // way.
        resetDeviceList(new RefreshDeviceListEvent());
    }

    @Subscribe
    public void resetDeviceList(RefreshDeviceListEvent event) {
        mVolutionDevices = readAllAddedDevices();
        mDeviceSelectView.updateAddedDevices(mVolutionDevices);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 0xFFFFFFFF) {
            // After a successful add the refresh guard is dropped, so an empty list would redirect
            // again.
            mIsRefreshed = false;
            mDeviceSelectView.clearDeviceStatusScanner();
            checkIfDevicesAdded();
        }
    }

    private VolutionComponent getComponentByDeviceType(int type) {
        return VolutionBusinessModule.getInstance().getVolutionComponentsManager().
                getComponentByDeviceType(type);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        /** Opens the device home screen and exits the process */
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // System.exit ends the whole process, not just this activity, after the home screen has
        // been launched.
        System.exit(0);

    }



}
