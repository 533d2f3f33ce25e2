/*
 * Turns the Android BluetoothGatt callback API into RxJava 1 Observables. Each operation method
 * returns an Observable whose subscription stores the subscriber in a field or in a map keyed by
 * UUID, arms a 10-second main-looper timeout for connect, discovery, single and protocol writes,
 * and reads, then starts the GATT call. The matching callback override later finds that
 * subscriber, cancels the timeout and emits the result or an error. One shared mTimeoutTriggered
 * flag makes a callback that arrives after its timeout close the gatt instead of emitting, and
 * mDisconnected makes callbacks after disconnect close the gatt and return. init must supply a
 * Context before connect subscribes.
 */
package com.selvitia.wrapper.acdeviceconnection.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvitia.wrapper.acdeviceconnection.connection.error.AndroidSDKBugException;
import com.selvitia.wrapper.acdeviceconnection.connection.error.DisconnectionException;
import com.selvitia.wrapper.acdeviceconnection.connection.error.ReadCharacteristicException;
import com.selvitia.wrapper.acdeviceconnection.connection.error.WriteCharacteristicException;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;

public class BleGattReceiver extends BluetoothGattCallback {

    private static final String TAG = "BleGattReceiver";

    /**
     * Delay for every postDelayed timeout below, 10 seconds.
     */
    private static final int TIMEOUT_MILLISECONDS = 10000;
    /**
     * Largest chunk packetChunk cuts, used by both chunked writers.
     */
    private static final int BLE_PACKET_SIZE = 20;

    /**
     * Set on each connect subscription; gets onNext and onCompleted on STATE_CONNECTED, or an
     * error on disconnect or timeout.
     */
    private volatile Subscriber<? super BluetoothGatt> mConnectedSubscriber;
    /**
     * Holds the latest connectionStateChanged subscriber; each connect is an onNext, and a
     * disconnect ends it with an error.
     */
    private volatile Subscriber<? super BluetoothGatt> mConnectionChangesSubscriber;
    private volatile Subscriber<? super BluetoothGatt> mDisconnectedSubscriber;

    /**
     * Set by discoverServices and served by onServicesDiscovered and the discovery timeout.
     */
    private volatile Subscriber<? super BluetoothGatt> mBluetoothGattServiceSubscriber;

    /**
     * One pending write per characteristic UUID; a second write on the same UUID replaces the
     * earlier subscriber, and onCharacteristicWrite removes the entry it serves.
     */
    private volatile Map<UUID, Subscriber<? super BluetoothGattCharacteristic>> mWriteCharacteristicsSubscriberMap =
            new ConcurrentHashMap<>();

    /**
     * Same one-per-UUID rule as the write map, for reads.
     */
    private volatile Map<UUID, Subscriber<? super BluetoothGattCharacteristic>> mReadCharacteristicsSubscriberMap =
            new ConcurrentHashMap<>();

    /**
     * Single notification subscriber for all characteristics; a later subscription replaces it.
     */
    private volatile Subscriber<? super BluetoothGattCharacteristic> mValueChangesSubscriber;
    /**
     * Receives the results of descriptor writes in onDescriptorWrite.
     */
    private volatile Subscriber<? super BluetoothGattCharacteristic> mValueChangesUnSubscriber;

    /**
     * A new Handler is made per operation, so removeCallbacks acts only through the latest one of
     * each kind.
     */
    private Handler mConnectHandler;
    private Handler mDiscoverServicesHandler;
    private Handler mWriteCharacteristicHandler;

    /**
     * Shared by all operations: set by any timeout runnable, cleared when a new operation starts
     * or a late callback has been handled.
     */
    private boolean mTimeoutTriggered = false;
    /**
     * Set by disconnect and cleared by connect; while true, callbacks close their gatt and return.
     */
    private boolean mDisconnected = false;
    /**
     * Static, so it is shared by every instance and by both chunked writers. Each
     * writeProtocolPacket or writeFWBodyPacket Observable resets it to 0 when it is subscribed.
     */
    private static int chunkNum;
    /**
     * Context passed to connectGatt; null until init is called.
     */
    private Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Each subscription starts a new attempt with autoConnect false, arming the timeout before
     * connectGatt so a fast callback can cancel it.
     */
    public Observable<BluetoothGatt> connect (final BluetoothDevice bluetoothDevice) {
        return Observable.create(new Observable.OnSubscribe<BluetoothGatt>() {
            @Override
            public void call(Subscriber<? super BluetoothGatt> subscriber) {
                mConnectedSubscriber = subscriber;
                // Cleared so a previous disconnect does not make callbacks of the new connection
                // close it.
                mDisconnected = false;
                Log.d(TAG, "connect bluetoothDevice.connectGatt");
                mTimeoutTriggered = false;
                mConnectHandler = new Handler(Looper.getMainLooper());
                mConnectHandler.postDelayed(mConnectHandlerRunnable, TIMEOUT_MILLISECONDS);
                bluetoothDevice.connectGatt(mContext, false, BleGattReceiver.this);
            }
        });
    }

    /**
     * Only stores the subscriber; events arrive from onConnectionStateChange, and a later
     * subscription replaces the earlier one.
     */
    public Observable<BluetoothGatt> connectionStateChanged () {
        return Observable.create(new Observable.OnSubscribe<BluetoothGatt>() {
            @Override
            public void call(Subscriber<? super BluetoothGatt> subscriber) {
                mConnectionChangesSubscriber = subscriber;
            }
        });
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.d(TAG, "onConnectionStateChange: " + status + ", " + newState);
        if (mDisconnected) {
            gatt.close();
            return;
        }

        // On connect the timeout is cancelled and, unless it already fired, the connect subscriber
        // completes with the gatt. If it fired, that subscriber already got a TimeoutException, so
        // the late gatt is closed.
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            Log.d(TAG, "onConnectionStateChange STATE_CONNECTED");
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);

            if (!mTimeoutTriggered) {
                if (mConnectedSubscriber != null) {
                    mConnectedSubscriber.onNext(gatt);
                    mConnectedSubscriber.onCompleted();
                }
                if (mConnectionChangesSubscriber != null) {
                    mConnectionChangesSubscriber.onNext(gatt);
                }
            } else {
                // Reset so the next operation starts without the stale timeout mark.
                mTimeoutTriggered = false;
                gatt.close();
            }
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            Log.d(TAG, "onConnectionStateChange STATE_DISCONNECTED");
            Log.d(TAG, "onConnectionStateChange gatt.close()");
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable );
            mTimeoutTriggered = false;
            // On disconnect the gatt is always closed first, then both subscribers fail with a
            // DisconnectionException whose message is the status number as text.
            gatt.close();

            if (mConnectedSubscriber != null) {
                mConnectedSubscriber.onError(new DisconnectionException(status + ""));
            }
            if (mConnectionChangesSubscriber != null) {
                mConnectionChangesSubscriber.onError(new DisconnectionException(status + ""));
            }
        } else {
            // Intermediate states do nothing unless a timeout fired, in which case the gatt is
            // closed.
            if (mTimeoutTriggered) {
                mTimeoutTriggered = false;
                gatt.close();
            }
        }
    }

    /**
     * If disconnect ran before, the gatt is closed and the subscriber gets no event at all.
     */
    public Observable<BluetoothGatt> discoverServices (final BluetoothGatt bluetoothGatt) {
        return Observable.create(new Observable.OnSubscribe<BluetoothGatt>() {
            @Override
            public void call(Subscriber<? super BluetoothGatt> subscriber) {
                if (mDisconnected) {
                    bluetoothGatt.close();
                    return;
                }

                mBluetoothGattServiceSubscriber = subscriber;
                Log.d(TAG, "connect bluetoothGatt.discoverServices");
                mTimeoutTriggered = false;
                mDiscoverServicesHandler = new Handler(Looper.getMainLooper());
                mDiscoverServicesHandler.postDelayed(mDiscoverServicesHandlerRunnable, TIMEOUT_MILLISECONDS);
                bluetoothGatt.discoverServices();
            }
        });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // The timeout is cancelled before any other check, so it cannot fire even when the result
        // is dropped.
        mDiscoverServicesHandler.removeCallbacks(mDiscoverServicesHandlerRunnable);

        if (mDisconnected) {
            gatt.close();
            return;
        }

        // No stored subscriber means discovery was not started through discoverServices, so the
        // result is ignored.
        if (mBluetoothGattServiceSubscriber == null) {
            return;
        }

        if (!mTimeoutTriggered) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mBluetoothGattServiceSubscriber.onNext(gatt);
                mBluetoothGattServiceSubscriber.onCompleted();
            } else {
                mBluetoothGattServiceSubscriber.onError(new IllegalStateException("Service discovery failed with status " + status));
            }
        } else {
            gatt.close();
        }
    }

    /**
     * Closes the gatt at once and emits it with completion, with no wait for a disconnect
     * callback; the gatt may be null.
     */
    public Observable<BluetoothGatt> disconnect (final BluetoothGatt bluetoothGatt) {
        return Observable.create(new Observable.OnSubscribe<BluetoothGatt>() {
            @Override
            public void call(Subscriber<? super BluetoothGatt> subscriber) {
                // This must be set before close() so that callbacks already in flight close their
                // gatt and return. Without a gatt (never connected) there is nothing to close.
                mDisconnected = true;
                Log.d(TAG, "disconnect bluetoothGatt.disconnect");
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
                subscriber.onNext(bluetoothGatt);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The characteristic must hold its value before subscription. The result arrives through
     * onCharacteristicWrite as onNext only, so this Observable does not complete by itself.
     */
    public Observable<BluetoothGattCharacteristic> writeCharacteristic (final BluetoothGatt gatt,
                                                                       final BluetoothGattCharacteristic characteristic) {
        return Observable.create(subscriber -> {
            mWriteCharacteristicsSubscriberMap.put(characteristic.getUuid(), subscriber);
            mTimeoutTriggered = false;
            mWriteCharacteristicHandler = new Handler(Looper.getMainLooper());
            // A write timeout errors every pending write in the map, not just this one.
            mWriteCharacteristicHandler.postDelayed(mWriteCharacteristicHandlerRunnable, TIMEOUT_MILLISECONDS);
            gatt.writeCharacteristic(characteristic);
        });
    }

    /**
     * Static, so both chunked writers and all instances share it; the latest chunked-write
     * subscription wins.
     */
    private static Subscriber protocolPacketSubscriber;

    /**
     * The characteristic must hold the full value when this method is called, not when subscribed.
     * Each write callback's onNext runs doOnNext, which sends the next chunk before passing the
     * value on.
     */
    public Observable<BluetoothGattCharacteristic> writeProtocolPacket(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // Rounds up, so a final partial chunk is sent too. For example, 45 bytes gives 3 chunks,
        // the last holding bytes 40 to 44.
        final int chunkCount = (value.length + BLE_PACKET_SIZE - 1) / BLE_PACKET_SIZE;

        return Observable.<BluetoothGattCharacteristic>create( subscriber -> {
            protocolPacketSubscriber = subscriber;
            chunkNum = 0;
            // The original bytes stay in value. The characteristic holds only the current chunk
            // of up to 20 bytes.
            characteristic.setValue(packetChunk(value, chunkNum));
            // The subscriber is registered again for each chunk because onCharacteristicWrite
            // removes the entry on every callback.
            mWriteCharacteristicsSubscriberMap.put(characteristic.getUuid(), protocolPacketSubscriber);
            mTimeoutTriggered = false;
            mWriteCharacteristicHandler = new Handler(Looper.getMainLooper());
            mWriteCharacteristicHandler.postDelayed(mWriteCharacteristicHandlerRunnable, TIMEOUT_MILLISECONDS);
            gatt.writeCharacteristic(characteristic);
        }).doOnNext(bluetoothGattCharacteristic -> {
            // Counts echoed chunks. With 45 bytes, the first two echoes send chunks 1 and 2, and
            // the third makes chunkNum 3, sends nothing, and take(3) completes.
            chunkNum++;
            if (chunkNum < chunkCount) {
                characteristic.setValue(packetChunk(value, chunkNum));
                mWriteCharacteristicsSubscriberMap.put(characteristic.getUuid(), protocolPacketSubscriber);
                mTimeoutTriggered = false;
                mWriteCharacteristicHandler = new Handler(Looper.getMainLooper());
                mWriteCharacteristicHandler.postDelayed(mWriteCharacteristicHandlerRunnable, TIMEOUT_MILLISECONDS);
                gatt.writeCharacteristic(characteristic);
            }
            // Completes once the value of every chunk has been passed on.
        }).take(chunkCount);
    }


    /**
     * Same chunk loop as writeProtocolPacket but with no timeout and no take. After the echo of
     * the last chunk it unsubscribes the stored subscriber instead of completing.
     */
    public Observable<BluetoothGattCharacteristic> writeFWBodyPacket(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        final int chunkCount = (value.length + BLE_PACKET_SIZE - 1) / BLE_PACKET_SIZE;

        return Observable.<BluetoothGattCharacteristic>create( subscriber -> {
            protocolPacketSubscriber = subscriber;
            chunkNum = 0;
            characteristic.setValue(packetChunk(value, chunkNum));
            mWriteCharacteristicsSubscriberMap.put(characteristic.getUuid(), protocolPacketSubscriber);
            mTimeoutTriggered = false;
            gatt.writeCharacteristic(characteristic);
        }).doOnNext(bluetoothGattCharacteristic -> {
            chunkNum++;
            if (chunkNum < chunkCount) {
                characteristic.setValue(packetChunk(value, chunkNum));
                mWriteCharacteristicsSubscriberMap.put(characteristic.getUuid(), protocolPacketSubscriber);
                mTimeoutTriggered = false;
                gatt.writeCharacteristic(characteristic);
            } else {
                if (protocolPacketSubscriber != null)
                    protocolPacketSubscriber.unsubscribe();
            }
        });
    }

    /**
     * Emits the characteristic right after starting the write, without waiting for a callback, and
     * never completes. It registers nothing in the map, so onCharacteristicWrite returns early for
     * it.
     */
    public Observable<BluetoothGattCharacteristic> writeFWBodyPacketWithNoResponse(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        return Observable.<BluetoothGattCharacteristic>create( subscriber -> {
            mTimeoutTriggered = false;
            gatt.writeCharacteristic(characteristic);
            subscriber.onNext(characteristic);
        });
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Removing before handling means each pending write is served by at most one callback; a
        // UUID with no pending write is ignored.
        Subscriber<? super BluetoothGattCharacteristic> subscriber =
            mWriteCharacteristicsSubscriberMap.remove(characteristic.getUuid());

        if (subscriber == null) return;

        // Success cancels the write timeout and emits the characteristic, or closes the gatt if
        // the timeout already fired.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (mWriteCharacteristicHandler != null) {
                mWriteCharacteristicHandler.removeCallbacks(mWriteCharacteristicHandlerRunnable);
            }
            if (!mTimeoutTriggered) {
                subscriber.onNext(characteristic);
            } else {
                gatt.close();
            }
        } else if (BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION == status
                || BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION == status) {
            subscriber.onError(new WriteCharacteristicException(characteristic, status));
        } else if (isUndocumentedErrorStatus(status)) {
            // undocumented error status code
            subscriber.onError(new AndroidSDKBugException(characteristic, status));
        } else {
            subscriber.onError(new WriteCharacteristicException(characteristic, status));
        }
    }

    /**
     * Mirrors writeCharacteristic for reads: registered by UUID, guarded by the read timeout,
     * answered by onCharacteristicRead with onNext only.
     */
    public Observable<BluetoothGattCharacteristic> readCharacteristic (final BluetoothGatt gatt,
                                                                       final BluetoothGattCharacteristic characteristic) {
        return Observable.create(new Observable.OnSubscribe<BluetoothGattCharacteristic>() {
            @Override
            public void call(Subscriber<? super BluetoothGattCharacteristic> subscriber) {
                mReadCharacteristicsSubscriberMap.put(characteristic.getUuid(), subscriber);
                mTimeoutTriggered = false;
                mReadCharacteristicHandler = new Handler(Looper.getMainLooper());
                mReadCharacteristicHandler.postDelayed(mReadCharacteristicHandlerRunnable, TIMEOUT_MILLISECONDS);
                gatt.readCharacteristic(characteristic);
            }
        });
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The subscriber is removed by UUID, so each read request gets one result.
        Subscriber<? super BluetoothGattCharacteristic> subscriber = mReadCharacteristicsSubscriberMap.remove(characteristic.getUuid());

        // Status handling matches onCharacteristicWrite, with ReadCharacteristicException for
        // failures.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mReadCharacteristicHandler.removeCallbacks(mReadCharacteristicHandlerRunnable);

            if (!mTimeoutTriggered) {
                subscriber.onNext(characteristic);
            } else {
                gatt.close();
            }
        } else if (BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION == status
                || BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION == status) {
            subscriber.onError(new ReadCharacteristicException(characteristic, status));
        } else if (isUndocumentedErrorStatus(status)) {
            // undocumented error status code
            subscriber.onError(new AndroidSDKBugException(characteristic, status));
        } else {
            subscriber.onError(new ReadCharacteristicException(characteristic, status));
        }
    }

    /**
     * Enables local notification delivery, then writes the enable value to the given descriptor.
     * Notifications then reach the stored subscriber through onCharacteristicChanged.
     */
    public Observable<BluetoothGattCharacteristic> subscribeToCharacteristicChanges (final BluetoothGatt gatt,
                                                final BluetoothGattCharacteristic characteristic, final BluetoothGattDescriptor descriptor) {
        return Observable.create(new Observable.OnSubscribe<BluetoothGattCharacteristic>() {
            @Override
            public void call(Subscriber<? super BluetoothGattCharacteristic> subscriber) {
                mValueChangesSubscriber = subscriber;
                gatt.setCharacteristicNotification(characteristic, true);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        });
    }

    /**
     * Disables local delivery and writes the disable value; the outcome comes through
     * onDescriptorWrite.
     */
    public Observable<BluetoothGattCharacteristic> unsubscribeToCharacteristicChanges (final BluetoothGatt gatt,
                                                  final BluetoothGattCharacteristic characteristic, final BluetoothGattDescriptor descriptor) {
        return Observable.create(new Observable.OnSubscribe<BluetoothGattCharacteristic>() {
            @Override
            public void call(Subscriber<? super BluetoothGattCharacteristic> subscriber) {
                mValueChangesUnSubscriber = subscriber;
                gatt.setCharacteristicNotification(characteristic, false);
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        });
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Both enabling and disabling trigger this callback. It reaches only the unsubscribe
        // subscriber, as a value on success and an error otherwise; the subscribe Observable gets
        // values only from onCharacteristicChanged.
        super.onDescriptorWrite(gatt, descriptor, status);
        if (mValueChangesUnSubscriber != null) {
            if (status == BluetoothGatt.GATT_SUCCESS)
                mValueChangesUnSubscriber.onNext(descriptor.getCharacteristic());
            else
                mValueChangesUnSubscriber.onError(new WriteCharacteristicException(descriptor.getCharacteristic(), status));
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Every notification, whatever its UUID, goes to the one stored subscriber.
        mValueChangesSubscriber.onNext(characteristic);
    }

    private void fixUndocumentedBleStatusProblem(BluetoothGatt gatt, BleGattReceiver receiver) {
        // Refresh the device cache, then connect again with the given callback.
        DeviceCompatibilityUtils.refresh(gatt);
        if (mContext != null) {
            gatt.getDevice().connectGatt(mContext, false, receiver);
        }
    }

    private boolean isUndocumentedErrorStatus(int status) {
        // Status codes outside the documented BluetoothGatt constants
        return (133 == status
                || 137 == status);
    }

    /**
     * Returns bytes from index times 20 up to 20 bytes later or the end of value. For 45 bytes,
     * index 2 gives bytes 40 to 44, which is 5 bytes. Callers keep index below the chunk count,
     * since a start past the end throws.
     */
    private static byte[] packetChunk(byte[] value, int index) {
        int from = index * BLE_PACKET_SIZE;
        return Arrays.copyOfRange(value, from, Math.min(value.length, from + BLE_PACKET_SIZE));
    }

    /** Main thread **/

    Runnable mConnectHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Sets the shared flag so a late STATE_CONNECTED closes its gatt, then fails the
            // connect subscriber; the connection attempt itself is not cancelled here.
            if (mConnectedSubscriber != null) {
                mTimeoutTriggered = true;
                mConnectedSubscriber.onError(new TimeoutException());
            }
        }
    };

    Runnable mDiscoverServicesHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Same pattern for discovery: mark the timeout, then fail the discovery subscriber.
            if (mBluetoothGattServiceSubscriber != null) {
                mTimeoutTriggered = true;
                mBluetoothGattServiceSubscriber.onError(new TimeoutException());
            }
        }
    };

    Runnable mWriteCharacteristicHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Fails every pending write but leaves the entries in place, so a later callback for a
            // UUID still finds its subscriber and, on success, closes the gatt.
            if (mWriteCharacteristicsSubscriberMap != null) {
                mTimeoutTriggered = true;

                for (Map.Entry<UUID, Subscriber<? super BluetoothGattCharacteristic>> entry
                        : mWriteCharacteristicsSubscriberMap.entrySet()) {
                    entry.getValue().onError(new TimeoutException());
                }
            }
        }
    };

    private Handler mReadCharacteristicHandler;
    Runnable mReadCharacteristicHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Same as the write timeout, applied to every pending read.
            if (mReadCharacteristicsSubscriberMap != null) {
                mTimeoutTriggered = true;

                for (Map.Entry<UUID, Subscriber<? super BluetoothGattCharacteristic>> entry
                        : mReadCharacteristicsSubscriberMap.entrySet()) {
                    entry.getValue().onError(new TimeoutException());
                }
            }
        }
    };
}
