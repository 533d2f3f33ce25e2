/*
 * Drives a firmware upload to a connected Zirconia device as a chain of asynchronous callbacks
 * that run on the main thread. updateFirmware picks a matching .bin asset, stamps the header and
 * sends it. Each send completion schedules a status read, and the status handler then decides
 * whether to split and stream the body, keep polling, resume from an offset the device reports, or
 * finish. Body fragments go out one at a time, indexed by mSent, which the send, status and resume
 * paths all share. Two watchdog timers guard the status read and the data send; when one fires it
 * disconnects and reads status again, and repeated status timeouts force a resume from the
 * device's expected offset.
 */
package com.component.zirconia.presenter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.component.zirconia.activities.FirmwareUpdateStatusActivity;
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

/**
 * <p>FirmwareUpdateStatusPresenter</p>
 * @description This presenter takes care of data presented on Firmware Update screen
 */

public class FirmwareUpdateStatusPresenter extends ZirconiaBasePresenter<FirmwareUpdateStatusActivity> {

    /**
     * Number of status-read timeouts tolerated before the next status response forces a resume;
     * the check is strictly greater than, so the third timeout triggers it.
     */
    private static final int MAX_RE_INIT_CONNECTION_ATTEMPTS = 2;
    private static final int CHECK_UPLOADING_STATUS_DELAY = 1000;
    /**
     * Header byte index where the little-endian 4-byte resume offset is written, covering bytes 50
     * to 53.
     */
    private static final int FIRMWARE_TRANSFER_OFFSET = 50;
    private static final int UPLOADING_STATUS_WAITING_TIMEOUT = 12000;
    private static final int TIMEOUT_AFTER_BODY_SENDING = 5000;
    private static final int TIMEOUT_AFTER_HEADER_SENDING = 2000;
    private static final int UPLOADING_DATA_WAITING_TIMEOUT = 5000;
    /**
     * Body bytes per fragment; resume offsets reported by the device are divided by this to get a
     * fragment index, e.g. 13200 / 88 = 150.
     */
    private static final int SW_UPDATE_FRAGMENT_SIZE_BYTES = 88;
    /**
     * Bytes skipped after the 64-byte header, so the body starts at file offset 256.
     */
    private static final int BODY_OFFSET = 192;
    private static final int HEADER_SIZE = 64;
    private static final int POSITION_INDEX = 49;
    /**
     * A status check is inserted after every this many fragments.
     */
    private static final int BODY_FRAGMENT_CHECK_COUNT = 150;

    /**
     * Progress milestones passed to the view; body progress is spread linearly between
     * PROGRESS_HEADER_VALIDATED and PROGRESS_BODY_SENT.
     */
    private final static float PROGRESS_HEADER_SENT = 0.01f;
    private final static float PROGRESS_HEADER_VALIDATED = 0.02f;

    private final static float PROGRESS_BODY_SENT = 0.99f;
    private final static float PROGRESS_UPDATE_COMPLETED = 1f;

    private ZirconiaDevice mZirconiaDevice;
    private boolean mIsBodySent;
    private byte[] mFWHeaderBuffer;
    private byte[] mFWBodyBuffer;
    /**
     * Persists across updateFirmware calls on the same presenter, so each slave update gets the
     * next bank index.
     */
    private byte mPositionIndex = 0;
    /**
     * Index of the next body fragment to send, which is also the count of fragments acknowledged;
     * it is reset to 0 when the body completes or on a full restart.
     */
    private int mSent = 0;
    private int mTotal = 0;
    private static final String BIN_FILE_EXTENSION = ".bin";
    private final List<byte[]> mBodyFragments = new ArrayList<>();
    private boolean mIsMasterDevice;
    /**
     * Counts status watchdog expiries; cleared on every 150th fragment and when a forced resume is
     * taken.
     */
    private int mFailedConnectionAmount = 0;
    /**
     * Separates the first state-1 status, which splits the body and starts sending, from later
     * ones, which continue sending from mSent.
     */
    private boolean mIsBodyUploadingStarted;

    private Handler mStatusHandler;
    private Handler mDataSendingHandler;

    private final Runnable mStatusHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires when no status response arrives within 12 s of readFWStatus. It counts the
            // miss, drops the connection and retries the status read 3 s later whether or not the
            // disconnect succeeded.
            mFailedConnectionAmount++;

            if (mZirconiaDevice != null) {
                mZirconiaDevice.disconnect()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aVoid -> {
                            new Handler().postDelayed(() -> {
                                readFWStatus();
                            }, 3000);
                        }, error -> {
                            new Handler().postDelayed(() -> {
                                readFWStatus();
                            }, 3000);
                        });
            }
        }
    };

    private final Runnable mDataSendingHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires when a header or body send has not completed within 5 s, including when
            // connecting fails silently in sendFWHeader. It disconnects and reads status again 3 s
            // later so the status handler can choose how to continue; unlike the status watchdog
            // it does not add to mFailedConnectionAmount.
            stopDataSendingWatchDog();

            if (mZirconiaDevice != null) {
                mZirconiaDevice.disconnect()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aVoid -> {
                            new Handler().postDelayed(() -> {
                                readFWStatus();
                            }, 3000);
                        }, error -> {
                            new Handler().postDelayed(() -> {
                                readFWStatus();
                            }, 3000);
                        });
            }
        }
    };

    protected Action1<Void> onSuccess = aVoid -> {
    };

    protected final Action1<Throwable> onError = throwable -> {
        // Shared error handler for sends and reads. It announces a lost connection only while a
        // view is attached and leaves both watchdogs running, so a pending timeout can still
        // trigger a retry.
        if (getView() != null) {
            EventBus.getDefault().post(new ConnectionLostEvent());
        }
    };

    private final Action1<Void> onHeaderSendComplete = aVoid -> {
        // Header accepted: the send watchdog is cancelled and status is read after 2 s. The 0.01
        // progress step is shown only for the first header, not for headers resent to resume
        // during the body upload.
        stopDataSendingWatchDog();

        if (getView() != null && !mIsBodyUploadingStarted) {
            getView().updateProgress(PROGRESS_HEADER_SENT);
        }
        mIsBodySent = false;
        new Handler().postDelayed(() -> readFWStatus(), TIMEOUT_AFTER_HEADER_SENDING);
    };

    private final Action1<Void> onBodyFragmentSendComplete = aVoid -> {
        stopDataSendingWatchDog();

        mSent++;
        float multiplier = PROGRESS_BODY_SENT - PROGRESS_HEADER_VALIDATED;
        // Worked example: with mTotal = 1000 and mSent = 500, progress is 0.97 * 0.5 + 0.02 =
        // 0.505; the float cast keeps the ratio from truncating to 0.
        float progress = (multiplier * ((float) mSent / mTotal)) + PROGRESS_HEADER_VALIDATED;

        if (getView() != null) {
            getView().updateProgress(progress);
        }

        // Last fragment acknowledged: mSent goes back to 0 and the final status is read after 5 s.
        if (mSent == mTotal) {
            mIsBodySent = true;
            mSent = 0;

            if (getView() != null) {
                getView().updateProgress(PROGRESS_BODY_SENT);
            }

            new Handler().postDelayed(() -> readFWStatus(), TIMEOUT_AFTER_BODY_SENDING);
        } else if (mSent % BODY_FRAGMENT_CHECK_COUNT == 0) {
            mFailedConnectionAmount = 0;
            new Handler().postDelayed(() -> readFWStatus(), CHECK_UPLOADING_STATUS_DELAY);
        } else {
            // Short pause after every 20th fragment
            int timeOut = mSent % 20 == 0 ? 150 : 0;
            new Handler().postDelayed(() -> sendFWBody(), timeOut);
        }
    };

    private final Action1<byte[]> onFWStatusCheckComplete = new Action1<byte[]>() {
        @Override
        public void call(byte[] response) {
            // A response arrived, so the status timeout is cancelled before the next step is
            // chosen.
            stopStatusWatchDog();

            FirmwareUpdateStatus status = new FirmwareUpdateStatus(response);
            int currentState = status.getCurrentState();
            status.getCurrentBlockIndex();
            int expectedBlockIndex = status.getExpectedBlockIndex();
            int error = status.getLastErrorCode();

            // After three status timeouts the reported state is ignored: the device's expected
            // byte offset becomes a fragment index and the header is resent with that offset.
            if (mFailedConnectionAmount > MAX_RE_INIT_CONNECTION_ATTEMPTS) {
                mFailedConnectionAmount = 0;
                mSent = expectedBlockIndex / SW_UPDATE_FRAGMENT_SIZE_BYTES;
                resumeImageTransferFromIndex(expectedBlockIndex);
            } else {
                switch (currentState) {
                    // State 1 means the header was accepted and the device is waiting for body
                    // data.
                    case 1:
                        if (!mIsBodyUploadingStarted) {
                            configureFWBodyPackets();
                        } else {
                            new Handler().postDelayed(() -> {
                                sendFWBody();
                            }, CHECK_UPLOADING_STATUS_DELAY);
                        }

                        break;
                    // State 5 means the update finished; the completion screen follows the full
                    // progress bar after 500 ms.
                    case 5:
                        mIsBodyUploadingStarted = false;

                        if (getView() != null) {
                            getView().updateProgress(PROGRESS_UPDATE_COMPLETED);

                            new Handler().postDelayed(() -> {
                                if (getView() != null) {
                                    getView().showUpdateCompletedScreen();
                                }
                            }, 500);
                        }
                        break;
                    // State 10 is an error. Error code 10 resumes from the device's expected
                    // offset, code 12 restarts the body from offset 0, and any other code reports
                    // failure to the view.
                    case 10:
                        mIsBodySent = false;

                        if (error == 10) {
                            mSent = expectedBlockIndex / SW_UPDATE_FRAGMENT_SIZE_BYTES;
                            resumeImageTransferFromIndex(expectedBlockIndex);
                        } else if (error == 12) {
                            mSent = 0;
                            resumeImageTransferFromIndex(0);
                        } else if (getView() != null) {
                            getView().updateFailed();
                        }
                        break;
                    default:
                        /*
                            Update status is still in progress on a zirconia module.
                            Continue checking until the update is completed (SW applied, reconnected)
                         */
                        new Handler().postDelayed(() -> readFWStatus(), CHECK_UPLOADING_STATUS_DELAY);
                }
            }
        }
    };

    private void resumeImageTransferFromIndex(int expectedBlockIndex) {
        // Waits 1 s, writes the offset into the header and resends it. The header callback then
        // reads status, and a state-1 reply with the body upload already started continues sending
        // from mSent.
        new Handler().postDelayed(() -> {
            updateHeaderTransferOffset(expectedBlockIndex);
            sendFWHeader();
        }, 1000);
    }

    @Override
    @Subscribe
    public void onTakeView(FirmwareUpdateStatusActivity view) {
        // Keeps the attached activity in activeView in addition to the base class handling.
        super.onTakeView(view);
        activeView = view;
    }

    public void release() {
        // Cancels a pending status timeout and drops the device reference; a data-send watchdog
        // that still fires then skips its disconnect.
        stopStatusWatchDog();
        mZirconiaDevice = null;
    }

    public void updateFirmware(int zirconiaModels, boolean isMaster) {
        // Scans the app's assets for the first .bin whose header device type matches the model and
        // starts the upload with it. Nothing is sent if no asset matches or no view is attached.
        try {
            //Read file and header size from bin file
            mIsMasterDevice = isMaster;

            if (getView() != null) {
                String[] assetsArray = getView().getAssets().list("");

                if (assetsArray != null) {
                    for (String asset : assetsArray) {
                        if (asset.endsWith(BIN_FILE_EXTENSION)) {
                            mFWHeaderBuffer = new byte[HEADER_SIZE];
                            final InputStream assetsStream = getView().getAssets().open(asset);
                            // Only the 64-byte header is read at first; its device type decides
                            // whether this file is used.
                            assetsStream.read(mFWHeaderBuffer);

                            // Model mapping: device type 1 serves model 1, type 2 serves models 2
                            // and 3, and type 3 serves model 4 and above.
                            int deviceType = getDeviceType(mFWHeaderBuffer);

                            //bin file corresponds to zirconia model from input
                            if (deviceType == 1 && zirconiaModels == 1 ||
                                    deviceType == 2 && (zirconiaModels == 3 ||
                                    zirconiaModels == 2) ||
                                    (deviceType == 3 && zirconiaModels >= 4)) {
                                mBodyFragments.clear();
                                assetsStream.read(new byte[BODY_OFFSET]); //Read to body offset

                                // available() is taken as the remaining body length; e.g. a
                                // 10256-byte file leaves 10000 body bytes once 64 + 192 have been
                                // consumed.
                                mFWBodyBuffer = new byte[assetsStream.available()]; //Get body size

                                assetsStream.read(mFWBodyBuffer);
                                assetsStream.close();

                                //Update bank memory location from list
                                updateBankMemoryValue();

                                //Update was approved. Start sending data to zirconia module.
                                sendFWHeader();
                                break;
                            } else {
                                assetsStream.close();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Errors while reading the firmware asset are ignored
        }
    }

    private void updateBankMemoryValue() {
        /*
         * mPositionIndex represents current bank location where update will be applied.
         * When device is master, the index is 0. When device is slave, the index is 1.
         * If there are more than 2 slaves, the indexes will increment to 2 and further.
         *
         */
        mFWHeaderBuffer[POSITION_INDEX] = mIsMasterDevice ? 0 : ++mPositionIndex;
    }

    private void updateHeaderTransferOffset(int expectedBlockIndex) {
        // Writes the offset little-endian into header bytes 50 to 53; e.g. 13200 (0x3390) becomes
        // 0x90 0x33 0x00 0x00.
        byte[] transferOffset =
                (ByteBuffer.allocate(4)).order(ByteOrder.LITTLE_ENDIAN).putInt(expectedBlockIndex).array();
        System.arraycopy(transferOffset, 0, mFWHeaderBuffer, FIRMWARE_TRANSFER_OFFSET, 4);
    }

    private int getDeviceType(byte[] header) {
        // Reads header bytes 16 to 19 as a little-endian int; bytes 02 00 00 00 give type 2.
        byte[] versionBytes = Arrays.copyOfRange(header, 16, 20);

        ByteBuffer toInt = ByteBuffer.wrap(versionBytes);
        toInt.order(ByteOrder.LITTLE_ENDIAN);

        return toInt.getInt();
    }

    private void sendFWHeader() {
        //Start watch dog
        restartDataSendingWatchDog();

        // The watchdog is restarted before connecting, so a connection failure that is otherwise
        // ignored still leads to a disconnect and a status read after 5 s. The device is fetched
        // again from the connection manager on each header send, which also restores it after
        // release.
        mZirconiaDevice = (ZirconiaDevice) (ACDeviceConnectionManager.getInstance().getDevice());

        if (mZirconiaDevice != null) {
            if (!mZirconiaDevice.isConnected()) {
                mZirconiaDevice.connect()
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe(_void -> mZirconiaDevice.sendHeader(mFWHeaderBuffer)
                                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                .subscribe(onHeaderSendComplete, onError), throwable -> {
                            //Do nothing
                        });
            } else {
                mZirconiaDevice.sendHeader(mFWHeaderBuffer)
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe(onHeaderSendComplete, onError);
            }
        }
    }

    //Split bin file into writable packets here and start sending the body
    private void configureFWBodyPackets() {
        // Splits the body into 88-byte chunks with a shorter last chunk and wraps each with its
        // size and byte offset; e.g. 200 bytes give chunks of 88, 88 and 24 at offsets 0, 88 and
        // 176.
        int defaultSize = SW_UPDATE_FRAGMENT_SIZE_BYTES;
        int totalOffset = 0;
        int sizeOfBinBody = mFWBodyBuffer.length;

        mBodyFragments.clear();

        while (totalOffset < sizeOfBinBody) {
            int offsetSize;
            //When last size is less than default use last size instead of default.
            if ((totalOffset + defaultSize) > sizeOfBinBody) {
                offsetSize = sizeOfBinBody - totalOffset;
            } else {
                offsetSize = defaultSize;
            }

            //Body packet including offset and its size data.
            byte[] packetTemp = new byte[offsetSize];
            System.arraycopy(mFWBodyBuffer, totalOffset, packetTemp, 0, offsetSize);

            mBodyFragments.add(DataConversion.getBodyPackets(packetTemp, offsetSize, totalOffset));
            totalOffset += offsetSize;
        }

        // Fragment count used for progress and for detecting the last fragment.
        mTotal = mBodyFragments.size();

        if (getView() != null) {
            getView().updateProgress(PROGRESS_HEADER_VALIDATED);
        }

        mIsBodyUploadingStarted = true;

        sendFWBody();
    }

    private void restartStatusWatchDog() {
        // Removing before posting leaves at most one pending timeout per watchdog.
        stopStatusWatchDog();
        startStatusWatchDog();
    }

    private void startStatusWatchDog() {
        // A new main-looper handler is created each time; the stop method removes the callback
        // through whichever handler was created last.
        mStatusHandler = new Handler(Looper.getMainLooper());
        mStatusHandler.postDelayed(mStatusHandlerRunnable, UPLOADING_STATUS_WAITING_TIMEOUT);
    }

    private void stopStatusWatchDog() {
        if (mStatusHandler != null) {
            mStatusHandler.removeCallbacks(mStatusHandlerRunnable);
        }
    }

    private void restartDataSendingWatchDog() {
        stopDataSendingWatchDog();
        startDataSendingWatchDog();
    }

    private void startDataSendingWatchDog() {
        mDataSendingHandler = new Handler(Looper.getMainLooper());
        mDataSendingHandler.postDelayed(mDataSendingHandlerRunnable, UPLOADING_DATA_WAITING_TIMEOUT);
    }

    private void stopDataSendingWatchDog() {

        if (mDataSendingHandler != null) {

            mDataSendingHandler.removeCallbacks(mDataSendingHandlerRunnable);
        }
    }

    private void sendFWBody() {
        // Sends the fragment at index mSent under a fresh 5 s watchdog; if no fragments exist yet
        // it builds them, and building calls back here.
        if (mBodyFragments.size() > 0) {
            //Start watch dog
            restartDataSendingWatchDog();

            if (mZirconiaDevice != null) {
                mZirconiaDevice.sendBody(mBodyFragments.get(mSent))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(onBodyFragmentSendComplete, onError);
            }
        } else {
            configureFWBodyPackets();
        }
    }

    //Check firmware update status, whether firmware was updated or some corrupted data
    private void readFWStatus() {
        //Start watch dog
        restartStatusWatchDog();

        // The status watchdog is started before the read is issued, so a read that never answers
        // still reaches mStatusHandlerRunnable after 12 s.
        sendReadCommand("read_fw_status", onFWStatusCheckComplete, onError);
    }

    public void sendApply() {
        // Asks the device to apply the uploaded firmware, connecting first if needed. On success
        // the view is told and the connection is dropped with both outcomes ignored; nothing
        // happens while no device reference is held, e.g. after release.
        if (mZirconiaDevice != null) {
            if (!mZirconiaDevice.isConnected()) {
                mZirconiaDevice.connect()
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe(_void -> mZirconiaDevice.applyUpdate()
                                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                .subscribe(aVoid -> {
                                    if (getView() != null) {
                                        getView().applyCompleted();
                                    }

                                    mZirconiaDevice.disconnect().subscribe(response -> {}, error -> {});
                                }, onError), throwable -> Log.e("Disc", "Failure", throwable));
            } else {
                mZirconiaDevice.applyUpdate().observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(aVoid -> {
                            if (getView() != null) {
                                getView().applyCompleted();
                            }

                            mZirconiaDevice.disconnect().subscribe(response -> {}, error -> {});
                        }, onError);
            }
        }
    }
}
