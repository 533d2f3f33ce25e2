/*
 * Runs the add-device flow as a chain of steps. The serial keyboard rises when a
 * LocationEnabledEvent arrives on the EventBus. The serial can be typed or filled in by a
 * ScannedCodeEvent while the camera preview is open. connect() starts a search through
 * BluetoothDeviceApiAdapter, and because this activity is the DeviceSearchCallback it gets the
 * result. A found fan drives a series of nested animation and device callbacks, each starting when
 * the one before it ends, down to storeDevice(). A fan not found re-enables the three keyboard
 * steps that connect() disabled.
 */
package com.component.svara.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.component.svara.R;
import com.component.svara.api.BluetoothDevice;
import com.component.svara.api.BluetoothDeviceApiAdapter;
import com.component.svara.api.DeviceSearchCallback;
import com.component.svara.api.WrongSerialNumberException;
import com.component.svara.events.LocationEnabledEvent;
import com.component.svara.events.ScannedCodeEvent;
import com.component.svara.utils.OcrDetectorProcessor;
import com.component.svara.views.DeviceScanView;
import com.component.svara.views.EnterDeviceNameView;
import com.component.svara.views.EnterSerialNumberInformationView;
import com.component.svara.views.EnterSerialNumberKeyboardView;
import com.google.android.gms.vision.text.TextRecognizer;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.module.business.models.SvaraDevice;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.utils.utils.SDKResourceHelper;
import com.selvitia.utils.views.CameraPreview;
import com.selvitia.wrapper.acdeviceconnection.device.DeviceInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The add-device screen that SvaraComponent hands out: scan rings, serial entry by keyboard or
 * camera, a search for the fan of the product chosen in the picker, the name step, then the device
 * is stored and the screen finishes with RESULT_OK. A fan not found opens ConnectionErrorActivity.
 */
public class AddBluetoothDeviceActivity extends BaseActivity implements DeviceSearchCallback {

    private static final String TAG = LogUtils.makeLogTag(AddBluetoothDeviceActivity.class);

    private DeviceScanView mDeviceScanView;
    private EnterSerialNumberKeyboardView mKeyboardView;
    private EnterDeviceNameView mEnterDeviceNameView;
    private EnterSerialNumberInformationView mInformationView;
    private CameraPreview mCameraPreview;
    /**
     * Built the first time the camera opens, then reused on every later toggle; it is released in
     * onDestroy only if it was ever built.
     */
    private TextRecognizer mTextRecognizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bluetooth_device);
        // This registration lets the two @Subscribe methods receive events; it is paired with the
        // unregister in onDestroy, which runs before any view is released.
        EventBus.getDefault().register(this);

        Drawable icon = SDKResourceHelper.getDrawable(this, R.drawable.cancel);
        // SRC_ATOP keeps the cancel icon's shape but paints it in the global tint colour.
        icon.setColorFilter(SDKResourceHelper.getColor(this, R.color.global_tint_color), PorterDuff.Mode.SRC_ATOP);
        setupToolbar(icon, v -> onBackPressed());

        // mRootLayout is not declared in this class; the information view and camera preview are
        // inserted into it below.
        mRootLayout = findViewById(R.id.add_device_root_frame);
        mDeviceScanView = findViewById(R.id.add_device_scan_view);
        mKeyboardView = findViewById(R.id.add_device_keyboard_view);
        mEnterDeviceNameView = findViewById(R.id.add_device_name_view);

        // Both are made in code: the information view has no XML constructor, and the camera
        // preview is this screen's own subclass. They go above the scan view, below the keyboard.
        mInformationView = new EnterSerialNumberInformationView(this);
        mRootLayout.addView(mInformationView, 1);
        mCameraPreview = new CameraPreview(this) {
            @Override
            public int getCameraPreviewLayout() {
                return R.layout.camera_preview_view;
            }

            @Override
            public int getCameraSourcePreviewId() {
                return R.id.camera_source_preview;
            }
        };
        mCameraPreview.setVisibility(View.GONE);
        // Inserting at index 1 after the information view moves that view to index 2, so in child
        // order the camera preview comes first, then the information view, then the keyboard.
        mRootLayout.addView(mCameraPreview, 1);

        // The connect button and the keyboard's own ConnectButtonListener both lead to connect().
        mKeyboardView.setConnectOnClickCallback(v -> connect());
        mKeyboardView.setConnectButtonListener(this::connect);
        mKeyboardView.setCameraOnClickCallback(v -> toggleCamera());
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops a late ScannedCodeEvent or LocationEnabledEvent from reaching
        // views that are being released.
        EventBus.getDefault().unregister(this);
        mCameraPreview.release();
        if (mTextRecognizer != null) {
            mTextRecognizer.release();
        }
        super.onDestroy();
    }

    /**
     * Bluetooth and location are on: the serial entry comes up.
     */
    @Subscribe
    public void onLocationEnabled(LocationEnabledEvent event) {
        // The check stops a second LocationEnabledEvent from replaying the rise animation while
        // the keyboard is already up.
        if (mKeyboardView.getVisibility() != View.VISIBLE) {
            mKeyboardView.setVisibility(View.VISIBLE);
            mKeyboardView.bringUpFromBottom();
        }
    }

    /**
     * The camera read a serial number: it goes into the field and the camera closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScannedCode(ScannedCodeEvent event) {
        mKeyboardView.setSerialCode(event.getScannedCode());
        // toggleCamera() flips the state, so it is called only while the camera is open; called
        // unconditionally it would open a closed camera.
        if (mKeyboardView.isCameraScanningActivated()) {
            toggleCamera();
        }
    }

    private void toggleCamera() {
        // The flag is flipped first, and every branch below reads the new value.
        mKeyboardView.toggleCameraActivated();
        if (!mKeyboardView.isCameraScanningActivated()) {
            mCameraPreview.stop();
            mCameraPreview.setVisibility(View.GONE);
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the flag is flipped back, so the keyboard does not show the
            // camera as active while the request is pending; request code 0 is used.
            mKeyboardView.toggleCameraActivated();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            return;
        }
        if (mTextRecognizer == null) {
            mTextRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
            mTextRecognizer.setProcessor(new OcrDetectorProcessor());
        }
        // The order matters: the detector is checked, the camera source is built around the
        // recognizer, the preview is shown, and only then is the source started.
        mCameraPreview.checkDetectorOperational(mTextRecognizer);
        mCameraPreview.setupCameraSource(mTextRecognizer);
        mCameraPreview.setVisibility(View.VISIBLE);
        mCameraPreview.startCameraSource();
    }

    /**
     * Searches for the fan with the entered serial, by the product type the picker stored.
     */
    private void connect() {
        String serial = mKeyboardView.getSerialCode();
        BluetoothDeviceApiAdapter adapter = BluetoothDeviceApiAdapter.getInstance(this);
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance();
        // Calima is checked first, then Sky, then Zirconia; any other stored type, including none,
        // falls through to the Momento search.
        try {
            if (preferences.isDeviceTypeCalima()) {
                adapter.connectToSvaraOrCalima(serial, this);
            } else if (preferences.isDeviceTypeSky()) {
                adapter.connectToSky(serial, this);
            } else if (preferences.isDeviceTypeZirconia()) {
                adapter.connectToZirconia(serial, this);
            } else {
                adapter.connectToMomento(serial, this);
            }
        } catch (WrongSerialNumberException | NumberFormatException e) {
            LogUtils.LOGW(TAG, "Wrong serial number: " + serial);
            Toast.makeText(this, R.string.wrong_serial_number, Toast.LENGTH_LONG).show();
            return;
        }
        // These three steps run only once a search has started; onDeviceNotFound undoes each of
        // them.
        mKeyboardView.fadeOutToDisabled();
        mKeyboardView.disableCameraButton();
        mInformationView.animateTextDownAndFadeOut(null);
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        mKeyboardView.bringDownToBottom(() -> mKeyboardView.setVisibility(View.GONE));
        // Each step begins in the completion callback of the one before: read params, stop the
        // scan animation, slide the information up, take a name, save it to the fan, dispose the
        // fan, then store it.
        device.readParams(() -> mDeviceScanView.foundDeviceStopScanningAnimation(
                () -> mDeviceScanView.informationFadeInAndSlideUp(() -> {
                    mEnterDeviceNameView.setVisibility(View.VISIBLE);
                    mEnterDeviceNameView.showKeyboardAndEnterName(name -> {
                        device.setDescription(name);
                        // storeDevice(), which finishes the activity, runs only after the name has
                        // been saved to the fan and the fan has been disposed.
                        device.saveChanges(() -> device.dispose(() -> storeDevice(device, name)));
                    });
                })));
    }

    @Override
    public void onDeviceNotFound() {
        // The error screen opens on top while this screen is reset behind it, ready for another
        // attempt with the same or a new serial.
        startActivity(new Intent(this, ConnectionErrorActivity.class));
        mInformationView.resetAnimation();
        mKeyboardView.fadeInToEnabled();
        mKeyboardView.enableCameraButton();
    }

    /**
     * Stores the fan as the device list reads it (its id and type match the scanned entries, its
     * name picks the icon) and hands RESULT_OK back to the picker.
     */
    private void storeDevice(BluetoothDevice device, String name) {
        DeviceInfo info = device.getDeviceInfo();
        SvaraDevice svaraDevice = new SvaraDevice();
        svaraDevice.setType(0);
        svaraDevice.setDeviceId(info.getId());
        svaraDevice.setAddress(info.getAddress());
        svaraDevice.setName(info.getName());
        // The name keeps what the fan reported in its DeviceInfo; the display name is what the
        // user typed.
        svaraDevice.setDisplayName(name);
        svaraDevice.setPin(device.getPin());
        // It is called after every field is filled in, with the device passed to itself.
        svaraDevice.generateId(svaraDevice);
        SvaraDatabaseStorage.getInstance(this).writeAddedDevice(svaraDevice);

        setResult(RESULT_OK);
        finish();
    }
}
