/*
 * Runs a firmware update on the connected ZirconiaDevice in steps that the view triggers.
 * sendHeader picks the .bin asset whose header device type fits the given position, keeps its
 * 64-byte header and the body that follows, and sends the header. sendFWBodyFragment cuts the body
 * into 88-byte fragments and sends one; each acknowledged fragment then sends the next while a
 * view is attached. sendApply asks the device to apply the update, and readFWStatus shows the
 * device's update state in the view. Buffers, the fragment list and counters live in fields shared
 * across these calls, so sendHeader must run before any body step.
 */
package com.component.zirconia.presenter;

import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import com.component.zirconia.activities.FirmwareUpdateStatusActivityDebug;
import com.component.zirconia.event.ConnectionLostEvent;
import com.component.zirconia.models.FirmwareUpdateStatus;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataConversion;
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

public class FirmwareUpdateStatusPresenterDebug extends ZirconiaBasePresenter<FirmwareUpdateStatusActivityDebug> {

    /**
     * Progress fractions for the view: body fragments fill the range from
     * PROGRESS_HEADER_VALIDATED (0.15) up to PROGRESS_BODY_SENT (0.95).
     */
    private static final float PROGRESS_BODY_SENT = 0.95f;
    private static final float PROGRESS_HEADER_SENT = 0.1f;
    private static final float PROGRESS_HEADER_VALIDATED = 0.15f;
    private static final float PROGRESS_UPDATE_COMPLETED = 1f;
    private static final int HEADER_FRAGMENT_PACKET_COUNT = 5;
    private static final int BODY_FRAGMENT_PACKET_COUNT = 6;
    private static final String BIN_FILE = ".bin";
    private static final int TIMEOUT_AFTER_HEADER_SENDING = 500;
    private static final int TIMEOUT_AFTER_BODY_SENDING = 5000;

    /**
     * The header is the first 64 bytes of the file; after it a further 0xC0 (192) bytes are
     * skipped, so the body starts at byte 256 when each read fills its array.
     */
    private static final int HEADER_SIZE = 64;
    private static final int BODY_OFFSET = 0xC0;
    /**
     * Byte in the header that updateBankMemoryValue overwrites before the header is sent.
     */
    private static final int POSITION_INDEX = 0x31;
    /**
     * Body bytes per fragment; the last fragment holds whatever remains.
     */
    private static final int SWUPDATE_FRAGMENT_SIZE_BYTES = 88;

    private byte mPositionIndex = 0;
    private int mIteration = 0;
    /**
     * mSent counts acknowledged body fragments and is also the index of the next fragment to send;
     * mTotal is the fragment count set by configureFWBodyPackets.
     */
    private int mSent = 0;
    private int mTotal = 0;
    /**
     * One entry per body fragment, each already packed by DataConversion.getBodyPackets.
     */
    private List<byte[]> mBodyFragments = new ArrayList<>();
    /**
     * Set false once the header is acknowledged and true when the last body fragment is
     * acknowledged.
     */
    private boolean mIsBodySent;
    private byte[] mFWBodyBuffer;
    private byte[] mFWHeaderBuffer;
    private boolean mIsMasterDevice;

    @Subscribe
    @Override
    public void onTakeView(FirmwareUpdateStatusActivityDebug activeView) {
        super.onTakeView(activeView);
        this.activeView = activeView;

    }

    protected Action1<Void> onSuccess = new Action1<Void>() {
        @Override
        public void call(Void response) {

        }
    };

    protected Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable e) {

            // A send failure is reported as a lost connection only while a view is attached.
            if (getView() != null) {
                EventBus.getDefault().post(new ConnectionLostEvent());
            }
        }
    };

    /**
     * After a disconnect completes, waits one second on a new Handler and then reads the firmware
     * status.
     */
    protected Action1<Void> onDeviceDisconnected = aVoid -> new Handler().postDelayed(() -> readFWStatus(), 1000);

    /**
     * The header goes out as five packets; ZirconiaDevice.sendHeader completes once, after the
     * fifth. Reports it and marks the body as unsent.
     */
    private Action1<Void> onHeaderSendComplete = aVoid -> {
        if (getView() != null) {
            getView().updateStatus("Header is sent");
            getView().updateProgress(PROGRESS_HEADER_VALIDATED);
        }
        mIsBodySent = false;
    };


    /**
     * Runs on the main thread after each fragment. Example with mTotal 100 and mSent now 50: 0.15
     * + 0.8 × 0.5 = 0.55. mSent only advances while a view is attached, so without a view the
     * chain stops and is not resumed.
     */
    private Action1<Void> onBodyFragmentSendComplete = aVoid -> {
        if (getView() != null) {
            mSent++;
            float progress = PROGRESS_HEADER_VALIDATED + ((PROGRESS_BODY_SENT - PROGRESS_HEADER_VALIDATED) * ((float) mSent / mTotal));
            getView().updateProgress(progress);
            if (mSent == mTotal) {
                mIsBodySent = true;
                getView().updateStatus("Body is sent");
                getView().updateProgress(PROGRESS_BODY_SENT);
            } else {
                // Pause briefly after every 100 fragments
                new Handler().postDelayed(() -> sendFWBody(), mSent % 100 == 0 ? 100 : 0);
            }
        }

    };

    private Action1<byte[]> onStatusCheckComplete = new Action1<byte[]>() {


        @Override
        public void call(byte[] data) {
            // Status bytes are parsed into FirmwareUpdateStatus, and the whole object goes to the
            // view.
            FirmwareUpdateStatus fwStatus = new FirmwareUpdateStatus(data);

            fwStatus.getCurrentState();
            fwStatus.getCurrentBlockIndex();
            fwStatus.getExpectedBlockIndex();
            fwStatus.getLastErrorCode();
            if (getView() != null) {
                getView().updateStatusInfo(fwStatus);
            }
        }
    };

    /**
     * Lists the root of the assets and opens each .bin file in turn, stopping at the first whose
     * header type fits position. It returns that header with the bank byte set, or a zero-filled
     * 64-byte array if nothing fits or any exception is thrown, because exceptions are swallowed.
     * A file that does not fit still overwrites mFWHeaderBuffer, while mFWBodyBuffer keeps
     * whatever an earlier call loaded.
     */
    private byte[] getFirmwareInfo(int position) {
        byte[] headerData = new byte[HEADER_SIZE];
        try {
            if (getView() != null) {
                String[] files = getView().getAssets().list("");

                if (files != null) {
                    for (String fileName : files) {
                        if (fileName.endsWith(BIN_FILE)) {
                            AssetManager assetManager = getView().getAssets();
                            mFWHeaderBuffer = new byte[HEADER_SIZE];
                            InputStream in = assetManager.open(fileName);
                            in.read(mFWHeaderBuffer);
                            int type = getDeviceType(mFWHeaderBuffer);
                            // Position 1 needs type 1, positions 2 and 3 need type 2, and positions
                            // 4 and up need type 3.
                            if (((type == 1) && (position == 1)) || ((type == 2) && (position == 3)) ||
                                    ((type == 2) && (position == 2)) || (type == 3 && (position >= 4))) {
                                mBodyFragments.clear();
                                in.read(new byte[BODY_OFFSET]);
                                // The body is read as every byte the stream reports as still
                                // available.
                                mFWBodyBuffer = new byte[in.available()];
                                in.read(mFWBodyBuffer);
                                in.close();
                                // Writes into mFWHeaderBuffer, which is the array returned next,
                                // so the bank byte goes out with the header.
                                updateBankMemoryValue();
                                headerData = mFWHeaderBuffer;
                                break;
                            }
                            in.close();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return headerData;
    }

    private void updateBankMemoryValue() {
        misMasterDevice();
        // misMasterDevice always sets the flag true, so this writes 0 at POSITION_INDEX.
        mFWHeaderBuffer[POSITION_INDEX] = mIsMasterDevice ? 0 : ++mPositionIndex;
    }

    /**
     * Reads header bytes 16 to 19 as a little-endian int; for example, bytes 02 00 00 00 give type
     * 2.
     */
    private int getDeviceType(byte[] fwHeader) {
        byte[] dType = Arrays.copyOfRange(fwHeader, 16, 20);
        ByteBuffer byteBuffer = ByteBuffer.wrap(dType).order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getInt();
    }

    private void misMasterDevice() {
        mIsMasterDevice = true;
    }

    /**
     * Loads the firmware for position, then connects first if needed. Connect failures are only
     * logged, and with no device nothing is sent. The header can be all zeros when no asset fits.
     */
    public void sendHeader(int position) {
        byte[] header = getFirmwareInfo(position);
        ZirconiaDevice device = (ZirconiaDevice) ACDeviceConnectionManager
                .getInstance().getDevice();
        if (device != null) {
            if (!device.isConnected()) {
                device.connect()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(aVoid -> {
                                    send(header, device);
                                }
                                , throwable -> {
                                    Log.e("Disc", "Failure", throwable);
                                });
            } else {
                send(header, device);
            }
        }
    }

    /**
     * Completion goes to onHeaderSendComplete, and errors go to onError.
     */
    private void send(byte[] header, ZirconiaDevice device) {
        device.sendHeader(header)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onHeaderSendComplete, onError);
    }

    /**
     * Example: a 200-byte body gives fragments of 88, 88 and 24 bytes at offsets 0, 88 and 176, so
     * mTotal becomes 3. The offset is passed to getBodyPackets along with each fragment.
     */
    private void configureFWBodyPackets() {
        int bodyLengthSize = mFWBodyBuffer.length;
        int fromOffset = 0;
        byte[] fwBodyFragment;
        mBodyFragments.clear();

        while (fromOffset < bodyLengthSize) {
            int fragmentLength;
            if ((fromOffset + SWUPDATE_FRAGMENT_SIZE_BYTES) > bodyLengthSize) {
                fragmentLength = (bodyLengthSize - fromOffset);
            } else {
                fragmentLength = SWUPDATE_FRAGMENT_SIZE_BYTES;
            }
            fwBodyFragment = new byte[fragmentLength];
            System.arraycopy(mFWBodyBuffer, fromOffset, fwBodyFragment, 0, fragmentLength);
            byte[] packets = DataConversion.getBodyPackets(fwBodyFragment, fragmentLength, fromOffset);
            mBodyFragments.add(packets);
            fromOffset = fromOffset + fragmentLength;
        }
        mTotal = mBodyFragments.size();
    }


    /**
     * Needs a body loaded through sendHeader first. It rebuilds the fragment list and keeps mSent,
     * so sending resumes at the current count, unless every fragment was already sent.
     */
    public void sendFWBodyFragment() {

        configureFWBodyPackets();
        // After a full send, the count restarts so the whole body goes out again.
        if (mSent >= mTotal) {
            mSent = 0;
        }
        ZirconiaDevice device = (ZirconiaDevice) ACDeviceConnectionManager
                .getInstance().getDevice();

        byte[] fragment = mBodyFragments.get(mSent);
        if (device != null) {
            device.sendBody(fragment).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(onBodyFragmentSendComplete, onError);
        }
    }

    /**
     * Sends the fragment at index mSent from the list built earlier. It is called only from
     * onBodyFragmentSendComplete, after mSent has advanced.
     */
    private void sendFWBody() {
        ZirconiaDevice device = (ZirconiaDevice) ACDeviceConnectionManager
                .getInstance().getDevice();
        byte[] fragment = mBodyFragments.get(mSent);
        if (device != null) {
            device.sendBody(fragment).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(onBodyFragmentSendComplete, onError);
        }
    }

    /**
     * The response bytes go to onStatusCheckComplete.
     */
    public void readFWStatus() {
        sendReadCommand("read_fw_status",
                onStatusCheckComplete, onError);
    }

    /*------------------------------------Apply---------------------------------------*/

    public void sendApply() {
        // Connects first when disconnected; a connect failure is only logged. A successful apply
        // reaches onSuccess, which does nothing.
        ZirconiaDevice device = (ZirconiaDevice) ACDeviceConnectionManager
                .getInstance().getDevice();

        if (device != null) {
            if (!device.isConnected()) {
                device.connect()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(aVoid -> {
                            device.applyUpdate()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(onSuccess, onError);

                        }, throwable -> {
                            Log.e("Disc", "Failure", throwable);
                        });
            } else {
                device.applyUpdate()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(onSuccess, onError);
            }


        }
    }

    /**
     * Disconnects, and onDeviceDisconnected then reads the status again after one second.
     */
    public void reconnectDevice() {

        ZirconiaDevice device = (ZirconiaDevice) ACDeviceConnectionManager.getInstance().getDevice();
        if (device != null) {
            device.disconnect().observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(onDeviceDisconnected
                            , onError);
        }
    }
}
