/*
 * Wraps one BLE peripheral, found by its address, as a BaseConnection whose operations are Rx
 * Observables built on a BleGattReceiver. The caller must call init, then connect; connect stores
 * the BluetoothGatt that every read and write later uses, and moves mConnectionState through
 * CONNECTING to CONNECTED, or back to DISCONNECTED on error. Reads and writes find a
 * characteristic in the discovered services, either from UUID strings packed in a byte array or
 * from the fixed request characteristic UUID. Each result is mapped to Void, or to the
 * characteristic's value bytes.
 */
package com.selvitia.wrapper.acdeviceconnection.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.selvitia.wrapper.acdeviceconnection.connection.error.CharacteristicNotFoundException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Implementation for BLE with interface {@link BaseConnection}
 * <p>
 *
 */
public class BleConnection extends BaseConnection{

    /**
     * Set by init and used to get the Bluetooth system service the first time the adapter is
     * needed.
     */
    private Context mContext;
    private String mAddress;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null until connect has subscribed and the receiver has emitted a GATT; every read and write
     * method dereferences it with no null check, so those methods need a completed connect.
     */
    protected BluetoothGatt mBluetoothGatt;
    /**
     * Created by init; connect, disconnect and every read and write delegate the GATT work to it,
     * so init must run before any of them.
     */
    protected BleGattReceiver mBleGattReceiver;

    /**
     * Only stores the address; no Bluetooth work happens until connect.
     */
    public BleConnection(String address){
        mAddress = address;
    }

    @Override
    public void init(Context context) {
        mContext = context;
        mBleGattReceiver = new BleGattReceiver();
        mBleGattReceiver.init(context);
    }

    @Override
    public Observable<Void> connect() {
        // Set when connect is called, before the returned Observable is subscribed; it stays
        // CONNECTING until service discovery emits or an error resets it.
        mConnectionState = ConnectionState.CONNECTING;
        // get the remote device for the stored address.
        BluetoothDevice device = getBluetoothAdapter()
                .getRemoteDevice(mAddress);

        // now we try to connect to given device
        return mBleGattReceiver.connect(device)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure while connecting closes any GATT held from an earlier
                        // connection and marks the link DISCONNECTED.
                        if(mBluetoothGatt != null)
                            mBluetoothGatt.close();
                        mConnectionState = ConnectionState.DISCONNECTED;
                    }
                })
                .flatMap(new Func1<BluetoothGatt, Observable<? extends Void>>() {
                    @Override
                    public Observable<? extends Void> call(BluetoothGatt bluetoothGatt) {
                        // Kept in the field so that disconnect, read and write use this GATT after
                        // connect completes.
                        mBluetoothGatt = bluetoothGatt;

                        return mBleGattReceiver.discoverServices(mBluetoothGatt)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .doOnNext(new Action1<BluetoothGatt>() {
                                    @Override
                                    public void call(BluetoothGatt bluetoothGatt) {
                                        // CONNECTED is set only once services are discovered, so
                                        // lookups by service UUID can succeed from then on.
                                        mConnectionState = ConnectionState.CONNECTED;
                                    }
                                })
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // A service-discovery failure closes the GATT just
                                        // obtained, since the connection is not usable without its
                                        // services.
                                        if(mBluetoothGatt != null)
                                            mBluetoothGatt.close();
                                        mConnectionState = ConnectionState.DISCONNECTED;
                                    }
                                })
                                .map(new Func1<BluetoothGatt, Void>() {
                                    @Override
                                    public Void call(BluetoothGatt bluetoothGatt) {
                                        // The GATT is dropped, leaving a Void signal that emits
                                        // null, as BaseConnection documents.
                                        return null;
                                    }
                                });
                    }
                });
    }

    @Override
    public Observable<Void> connectionState() {
        // Each state change reported by the receiver becomes a null Void emission; the new state
        // is not carried in it.
        return mBleGattReceiver.connectionStateChanged()
                .map(new Func1<BluetoothGatt, Void>() {
                    @Override
                    public Void call(BluetoothGatt bluetoothGatt) {
                        return null;
                    }
                });
    }

    @Override
    public Observable<Void> disconnect() {
        // Uses the GATT stored by the last connect, so a disconnect without a prior successful
        // connect passes null to the receiver.
        mConnectionState = ConnectionState.DISCONNECTING;
        return mBleGattReceiver.disconnect(mBluetoothGatt)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<BluetoothGatt>() {
                    @Override
                    public void call(BluetoothGatt bluetoothGatt) {
                        // DISCONNECTED is set on the receiver's emission; on error the GATT is
                        // also closed and the state still ends as DISCONNECTED.
                        mConnectionState = ConnectionState.DISCONNECTED;
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(mBluetoothGatt != null)
                            mBluetoothGatt.close();
                        mConnectionState = ConnectionState.DISCONNECTED;
                    }
                })
                .map(new Func1<BluetoothGatt, Void>() {
                    @Override
                    public Void call(BluetoothGatt bluetoothGatt) {
                        return null;
                    }
                });
    }

    @Override
    public Observable<Void> send(byte[] data) {
        return Observable.error(new Exception("Not implemented."));
    }

    @Override
    public Observable<byte[]> receive() {
        return Observable.error(new Exception("Not implemented."));
    }

    @Override
    public Observable<Void> write(byte[] data) {
        // Little-endian order affects only the two int fields read after the UUIDs. For example,
        // bytes 11 00 00 00 at offset 72 give formatType 17.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        
        // Each UUID takes 36 bytes, the length of its text form with hyphens; buffer.get throws
        // BufferUnderflowException if data holds fewer than 72 bytes.
        byte[] serviceUUID = new byte[36];
        byte[] characteristicUUID = new byte[36];
        buffer.get(serviceUUID);
        buffer.get(characteristicUUID);

        // get characteristic with uuid given
        BluetoothGattCharacteristic foundCharacteristic =
                Utils.getCharacteristicInServices(mBluetoothGatt.getServices(), new String(serviceUUID), new String(characteristicUUID));

        // An unknown service or characteristic is reported through the Observable, not thrown, so
        // the caller sees it in onError.
        if(foundCharacteristic == null) {
            return Observable.error(new CharacteristicNotFoundException(new String(characteristicUUID)));
        }

        // format type of the value to write.
        int formatType = buffer.getInt();

        // Zero means raw bytes: everything after offset 76 becomes the value, so an 80-byte array
        // writes 4 bytes. Any other number is passed as the GATT format type, with the int at
        // offset 76 placed at value offset 0.
        if(formatType == 0) {
            // must read as bytes
            byte[] bytesArray = new byte[buffer.remaining()];
            buffer.get(bytesArray);
            // The characteristic's value must be set before writeCharacteristic, which writes the
            // value the characteristic holds.
            foundCharacteristic.setValue(bytesArray);
        } else {
            // read as int32
            foundCharacteristic.setValue(buffer.getInt(), formatType, 0);
        }

        // have the character to write value on it. now ready to write
        // the given value to it.
        return mBleGattReceiver.writeCharacteristic(mBluetoothGatt, foundCharacteristic)
                .map(new Func1<BluetoothGattCharacteristic, Void>() {
                    @Override
                    public Void call(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
                        return null;
                    }
                });
    }

    @Override
    public Observable<Void> writeRequest(byte[] data) {
        // get the characteristic
        BluetoothGattCharacteristic foundCharacteristic =
                Utils.getCharacteristicInServices(mBluetoothGatt.getServices(), "e6ec2fd8-e888-4eb2-9681-e78ed6ea89e1");

        // The request characteristic is looked up by its UUID alone, with no service UUID, unlike
        // write and read.
        if(foundCharacteristic == null) {
            return Observable.error(new CharacteristicNotFoundException("e6ec2fd8-e888-4eb2-9681-e78ed6ea89e1"));
        }

        // set the received data as value of this characteristic.
        foundCharacteristic.setValue(data);

        // have the character to write value on it. now ready to write
        // the given value to it.
        return mBleGattReceiver.writeProtocolPacket(mBluetoothGatt, foundCharacteristic)
                .map(bluetoothGattCharacteristic -> null);
    }

    @Override
    public Observable<Void> writeFWBodyRequest(boolean useWaitAnswer, byte[] data) {
        // get the characteristic
        BluetoothGattCharacteristic foundCharacteristic =
                Utils.getCharacteristicInServices(mBluetoothGatt.getServices(), "e6ec2fd8-e888-4eb2-9681-e78ed6ea89e1");

        // After the value is set, useWaitAnswer chooses the receiver path: writeFWBodyPacket or
        // writeFWBodyPacketWithNoResponse. Either result is mapped to a null Void.
        if(foundCharacteristic == null) {
            return Observable.error(new CharacteristicNotFoundException("e6ec2fd8-e888-4eb2-9681-e78ed6ea89e1"));
        }

        // set the received data as value of this characteristic.
        foundCharacteristic.setValue(data);

        // check if use with waiting for answer
        if ( useWaitAnswer ) {
            // have the character to write value on it. now ready to write
            // the given value to it.
            return mBleGattReceiver.writeFWBodyPacket(mBluetoothGatt, foundCharacteristic)
                    .map(bluetoothGattCharacteristic -> null);
        } else {
            // have the character to write value on it. now ready to write
            // the given value to it.
            return mBleGattReceiver.writeFWBodyPacketWithNoResponse(mBluetoothGatt, foundCharacteristic)
                    .map(bluetoothGattCharacteristic -> null);
        }
    }

    /**
     * Reads the same fixed request characteristic that writeRequest and writeFWBodyRequest write,
     * and emits its value bytes.
     */
    @Override
    public Observable<byte[]> readRequest() {
        // get the characteristic
        BluetoothGattCharacteristic foundCharacteristic =
                Utils.getCharacteristicInServices(mBluetoothGatt.getServices(), "e6ec2fd8-e888-4eb2-9681-e78ed6ea89e1");

        if(foundCharacteristic == null) {
            return Observable.error(new CharacteristicNotFoundException("e6ec2fd8-e888-4eb2-9681-e78ed6ea89e1"));
        }

        // now ready to read the value of the characteristic.
        return mBleGattReceiver.readCharacteristic(mBluetoothGatt, foundCharacteristic)
                .map(bluetoothGattCharacteristic -> bluetoothGattCharacteristic.getValue());
    }

    @Override
    public Observable<byte[]> read(byte[] data) {
        // Only the first 72 bytes are read, as the service and characteristic UUID strings; any
        // bytes after them are ignored, and the byte order has no effect since no int is read.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        byte[] serviceUUID = new byte[36];
        byte[] characteristicUUID = new byte[36];
        buffer.get(serviceUUID);
        buffer.get(characteristicUUID);

        // get characteristic with uuid given
        BluetoothGattCharacteristic foundCharacteristic =
                Utils.getCharacteristicInServices(mBluetoothGatt.getServices(), new String(serviceUUID), new String(characteristicUUID));

        if(foundCharacteristic == null) {
            return Observable.error(new CharacteristicNotFoundException(new String(characteristicUUID)));
        }

        // now ready to read the data from given characteristic
        return mBleGattReceiver.readCharacteristic(mBluetoothGatt, foundCharacteristic)
                .map(new Func1<BluetoothGattCharacteristic, byte[]>() {
                    @Override
                    public byte[] call(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
                        return bluetoothGattCharacteristic.getValue();
                    }
                });
    }

    /**
     * The adapter is fetched lazily and cached, so init must have set mContext before the first
     * connect.
     */
    protected BluetoothAdapter getBluetoothAdapter(){
        if(mBluetoothAdapter == null){
            mBluetoothAdapter = ((BluetoothManager) mContext
                    .getSystemService(Context.BLUETOOTH_SERVICE))
                    .getAdapter();
        }

        return mBluetoothAdapter;
    }
}
