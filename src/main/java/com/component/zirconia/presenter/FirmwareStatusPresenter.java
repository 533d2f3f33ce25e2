/*
 * Supports the firmware-update screen: reads header fields from the .bin files bundled as app
 * assets, reads the device's stored image records, and tells the device to apply an update.
 * readMasterImageInfo arms a 3-second watchdog on the main looper and sends the read. A reply
 * cancels the watchdog and parses the records for the view, while a timeout disconnects and
 * retries after 500 ms, up to three times, before ConnectionLostEvent is posted. sendApply runs
 * the apply call, reports completion on the main thread and then disconnects.
 */
package com.component.zirconia.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.component.zirconia.activities.FirmwareStatusActivity;
import com.component.zirconia.event.ConnectionLostEvent;
import com.component.zirconia.models.UpdateStatus;
import com.component.zirconia.models.ZirconiaDeviceFirmware;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FirmwareStatusPresenter extends ZirconiaBasePresenter<FirmwareStatusActivity> {
    private static final String BIN_FILE_EXTENSION = ".bin";
    /**
     * 1000 × 30 ms = 30,000 ms, the delay checkUpdateState waits before reading device info.
     */
    private static final int UPDATE_TIMEOUT_INTERVAL = 1000 * 30;

    private Handler mConnectHandler;

    /**
     * Each getFWFilesInfo call appends one entry per .bin asset to this list, and
     * getFWFilesInfoList returns the list itself, not a copy.
     */
    private ArrayList<ZirconiaDeviceFirmware> mFWFilesInfoList = new ArrayList<>();
    private int mDeviceId = 0;

    private List<UpdateStatus>  mUpdateStatusList = new ArrayList<>();

    private final Runnable mConnectHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any further pending post of this runnable before retrying; readMasterImageInfo
            // re-arms it.
            if (mConnectHandler != null) {
                mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            }

            if (mRequestRetryCount < 3) {
                mRequestRetryCount++;

                ZirconiaDevice device = (ZirconiaDevice) ACDeviceConnectionManager.getInstance().getDevice();
                if (device != null) {
                    device.disconnect()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    (response) -> new Handler().postDelayed(() -> readMasterImageInfo(), 500L),
                                    (error) -> new Handler().postDelayed(() -> readMasterImageInfo(), 500L)
                            );
                }
            } else {
                mRequestRetryCount = 0;
                EventBus.getDefault().post(new ConnectionLostEvent());
            }
        }
    };

    protected Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable result) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            if (getView() != null) {
                EventBus.getDefault().post(new ConnectionLostEvent());
            }
        }
    };

    private Action1<byte[]> onMasterImageInfoComplete = new Action1<byte[]>() {
        @Override
        public void call(byte[] result) {
            if (mConnectHandler != null) {
                mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            }

            byte[] updateStatusBytes;
            mUpdateStatusList.clear();

            // Records are 10 bytes each; a validity byte of 0xFF ends the list
            for (int i = 0; i < result.length; i += 10) {
                // copyOfRange pads with zeros past the end of result, so a trailing part-record of
                // 5 bytes is read with five zero bytes after it.
                updateStatusBytes = Arrays.copyOfRange(result, i, i + 10);

                if (updateStatusBytes[1] == (byte) 0xFF) {
                    break;
                }

                UpdateStatus updateStatus = new UpdateStatus();
                // Byte 0 is the position index, byte 1 the validity flag, bytes 2 to 5 the
                // little-endian version and bytes 6 to 9 the checksum. For example, version bytes
                // 03 01 00 00 give 259.
                updateStatus.setPositionIndex(updateStatusBytes[0]);
                updateStatus.setIsImageValid(updateStatusBytes[1]);
                updateStatus.setImageVersion(ByteBuffer.wrap(Arrays.copyOfRange(updateStatusBytes, 2, 6)).order(ByteOrder.LITTLE_ENDIAN).getInt());
                updateStatus.setImageChecksum(ByteBuffer.wrap(Arrays.copyOfRange(updateStatusBytes, 6, 10)).order(ByteOrder.LITTLE_ENDIAN).getInt());

                // The list lives as long as the presenter and holds the last read's records.
                mUpdateStatusList.add(updateStatus);
            }

            if (getView() != null) {
                getView().onMasterImageInfoComplete(mUpdateStatusList);
            }
            mRequestRetryCount = 0;
        }
    };

    @Subscribe
    @Override
    public void onTakeView(FirmwareStatusActivity view) {
        super.onTakeView(view);
        activeView = view;

        mRequestRetryCount = 0;
    }

    public void checkUpdateState(Context context) {
        // The no-argument Handler posts to the calling thread's looper, so this must be called on
        // a thread that has one, such as the main thread.
        new Handler().postDelayed(() -> readDeviceInfo(context), UPDATE_TIMEOUT_INTERVAL);
    }

    public void getFWFilesInfo() {
        try {
            if (getView() != null) {
                // Lists only the top level of the assets folder; files in subfolders are not
                // checked.
                String[] files = getView().getAssets().list("");

                InputStream in;
                byte[] buffer;

                for (String file: files) {
                    if (file.endsWith(BIN_FILE_EXTENSION)) {
                        in = getView().getAssets().open(file);
                        try {
                            // At most the first 64 bytes are read, which covers every header field
                            // fillFWInfoList uses; the last of them ends at byte 44.
                            buffer = new byte[64];
                            in.read(buffer);
                            fillFWInfoList(buffer);
                        } finally {
                            in.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An error opening or reading any asset ends the loop, and entries added before it
            // stay in the list.
            e.printStackTrace();
        }
    }

    private void fillFWInfoList(byte[] buffer) {
        ZirconiaDeviceFirmware zirconiaDeviceFirmware = new ZirconiaDeviceFirmware();
        // Header layout read here: version at bytes 4 to 7, device type at 16 to 19 and CRC at 40
        // to 43, each a little-endian int.
        zirconiaDeviceFirmware.setFwVersion(ByteBuffer.wrap(Arrays.copyOfRange(buffer, 4, 8)).order(ByteOrder.LITTLE_ENDIAN).getInt());
        zirconiaDeviceFirmware.setDeviceType(ByteBuffer.wrap(Arrays.copyOfRange(buffer, 16, 20)).order(ByteOrder.LITTLE_ENDIAN).getInt());
        zirconiaDeviceFirmware.setCrc(ByteBuffer.wrap(Arrays.copyOfRange(buffer, 40, 44)).order(ByteOrder.LITTLE_ENDIAN).getInt());
        mFWFilesInfoList.add(zirconiaDeviceFirmware);
    }

    public List<ZirconiaDeviceFirmware> getFWFilesInfoList() {
        return mFWFilesInfoList;
    }

    public void readMasterImageInfo() {
        if (mConnectHandler != null) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
        }
        mConnectHandler = new Handler(Looper.getMainLooper());
        mConnectHandler.postDelayed(mConnectHandlerRunnable, 3000L);

        sendReadCommand("master_image_info", onMasterImageInfoComplete, onError);
    }

    public void sendApply() {
        ZirconiaDevice device = (ZirconiaDevice) ACDeviceConnectionManager.getInstance().getDevice();

        if (device != null) {
            // subscribeOn moves the apply work to an io thread, while observeOn delivers the
            // result on the main thread, where the view is touched.
            device.applyUpdate()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> {
                        if (getView() != null) {
                            getView().applyCompleted();
                        }
                        // The disconnect result is ignored. The disconnect runs only after a
                        // successful apply; an apply failure goes to onError instead.
                        device.disconnect().subscribe(response -> {}, error -> {});
                    }, onError);
        }
    }
}
