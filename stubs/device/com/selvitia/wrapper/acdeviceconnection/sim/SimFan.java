package com.selvitia.wrapper.acdeviceconnection.sim;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for one Bluetooth LE fan (a peripheral the app talks to): its GATT services and
 * characteristics, and the values it keeps. A read returns the value the fan holds now; a write
 * changes it, so later reads return what was written (a fan description as its text, without the
 * zero padding the app sends). The pin characteristic is the exception:
 * writing it is a log-in attempt, and the pin confirmation reads 1 only after the fan's own pin
 * was written. A Momento fan returns its schedule slots in turn, one per read.
 * <p>
 * Characteristic UUIDs are given in full, lower case, as the app names them.
 */
public class SimFan {

    public static final String PIN = "4cad343a-209a-40b7-b911-4d9b3df569b2";
    public static final String PIN_CONFIRMATION = "d1ae6b70-ee12-4f6d-b166-d2063dcaffe1";
    public static final String FAN_DESCRIPTION = "b85fa07a-9382-4838-871c-81d045dcc2ff";
    public static final String MOMENTO_SLOT = "75430508-d8c7-11e6-88f3-8fb4792b4153";
    public static final int MOMENTO_SLOTS = 28;

    private final String mName;
    private final String mAddress;
    private final int mPin;
    /** service UUID -> its characteristic UUIDs, in declaration order. */
    private final Map<String, List<String>> mServices = new LinkedHashMap<>();
    private final Map<String, byte[]> mValues = new LinkedHashMap<>();
    private final Map<String, List<byte[]>> mWrites = new LinkedHashMap<>();
    private final Set<String> mSilent = new HashSet<>();
    private final byte[][] mSlots = new byte[MOMENTO_SLOTS][];
    private boolean mPinAccepted;
    private int mNextSlot;

    SimFan(String name, String address, int pin, String table) {
        mName = name;
        mAddress = address;
        mPin = pin;
        // table: lines "service characteristic value", value as hex bytes or "text"
        String service = null;
        for (String line : table.trim().split("\n")) {
            String[] f = line.trim().split(" ", 3);
            if (!f[0].equals("-")) service = uuid(f[0]);
            String characteristic = uuid(f[1]);
            mServices.computeIfAbsent(service, s -> new ArrayList<>()).add(characteristic);
            mValues.put(characteristic, f.length < 3 ? new byte[0] : parse(f[2]));
        }
        for (int i = 0; i < MOMENTO_SLOTS; i++) {
            mSlots[i] = new byte[]{(byte) i, 0, 0, 0, 0, 0, 0};
        }
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getPin() {
        return mPin;
    }

    /** Sets what the characteristic holds (reads return it until the app writes). */
    public synchronized SimFan set(String characteristic, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        mValues.put(characteristic, value);
        return this;
    }

    /** Sets a text value. */
    public synchronized SimFan setText(String characteristic, String text) {
        mValues.put(characteristic, text.getBytes());
        return this;
    }

    /** Sets Momento schedule slot {@code slot} (0-27): active, weekday mask, start h:m, end h:m. */
    public synchronized SimFan setSlot(int slot, int active, int weekdays, int startHour, int startMinute, int endHour, int endMinute) {
        mSlots[slot] = new byte[]{(byte) slot, (byte) active, (byte) weekdays, (byte) startHour, (byte) startMinute, (byte) endHour, (byte) endMinute};
        return this;
    }

    /** The Momento schedule slot {@code slot} (0-27) as the fan holds it: 7 bytes. */
    public synchronized byte[] slot(int slot) {
        return mSlots[slot].clone();
    }

    /** What the characteristic holds now. */
    public synchronized byte[] get(String characteristic) {
        byte[] value = mValues.get(characteristic);
        return value == null ? null : value.clone();
    }

    /** The low byte of what the characteristic holds, as a number (mode, LED, ...). */
    public int getInt(String characteristic) {
        byte[] value = get(characteristic);
        return value[0];
    }

    /** The text the characteristic holds, without trailing zeros. */
    public String getText(String characteristic) {
        return new String(get(characteristic)).replace("\0", "");
    }

    /** Every value the app wrote to the characteristic, oldest first. */
    public synchronized List<byte[]> writes(String characteristic) {
        return new ArrayList<>(mWrites.getOrDefault(characteristic, new ArrayList<>()));
    }

    /** The fan no longer answers reads or writes of this characteristic (the app then times out). */
    public synchronized SimFan silence(String characteristic) {
        mSilent.add(characteristic);
        return this;
    }

    synchronized boolean isSilent(String characteristic) {
        return mSilent.contains(characteristic);
    }

    /** A fresh copy of the fan's GATT table for one connection. */
    List<BluetoothGattService> services() {
        List<BluetoothGattService> services = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : mServices.entrySet()) {
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(entry.getKey()), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (String characteristic : entry.getValue()) {
                service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(characteristic),
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
            }
            services.add(service);
        }
        return services;
    }

    /** The value the fan answers to a read. */
    synchronized byte[] onRead(String characteristic) {
        if (characteristic.equals(PIN_CONFIRMATION)) {
            return new byte[]{(byte) (mPinAccepted ? 1 : 0)};
        }
        if (characteristic.equals(PIN)) {
            return le32(mPin);
        }
        if (characteristic.equals(MOMENTO_SLOT)) {
            return mSlots[mNextSlot++ % MOMENTO_SLOTS].clone();
        }
        return get(characteristic);
    }

    /** Takes a value the app wrote. */
    synchronized void onWrite(String characteristic, byte[] value) {
        mWrites.computeIfAbsent(characteristic, c -> new ArrayList<>()).add(value.clone());
        if (characteristic.equals(PIN)) {
            mPinAccepted = value.length >= 4 && ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt() == mPin;
        } else if (characteristic.equals(MOMENTO_SLOT)) {
            mSlots[Math.floorMod(value[0], MOMENTO_SLOTS)] = Arrays.copyOf(value, 7);
        } else if (characteristic.equals(FAN_DESCRIPTION)) {
            // the name is kept as text: the app's zero padding is not part of it
            mValues.put(characteristic, new String(value).replace("\0", "").getBytes());
        } else {
            mValues.put(characteristic, value.clone());
        }
    }

    static byte[] le32(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    /** "2a00" is a Bluetooth base UUID; anything else is a full UUID. */
    private static String uuid(String s) {
        return s.length() == 4 ? "0000" + s + "-0000-1000-8000-00805f9b34fb" : s;
    }

    private static byte[] parse(String value) {
        if (value.startsWith("\"")) {
            return value.substring(1, value.length() - 1).getBytes();
        }
        String[] hex = value.split(" ");
        byte[] bytes = new byte[hex.length];
        for (int i = 0; i < hex.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex[i], 16);
        }
        return bytes;
    }
}
