package com.selvitia.wrapper.acdeviceconnection.sim;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * Stand-in for a Zirconia master unit: a SimFan that also speaks the framed packet protocol on its
 * protocol characteristic, from a small state of its own that tests set and read back: the
 * devices paired to it (address, type, zone, name, ...), the zones (id, name, speed, play mode,
 * timer, ventilation mode and profile, thresholds), settings by id, the system time and the
 * ventilation-profile slots.
 * <p>
 * Protocol: the app writes 20-byte frames ([index << 4 | count], CRC8' of bytes 3-19, sequence,
 * 17 packet bytes); the master joins them, checks each frame's CRC and the packet's CRC (byte 0,
 * over bytes 1 .. size-1), applies write commands to its state and prepares the reply packet
 * (10-byte header plus 85 payload bytes) for every request. Each poll (read) returns the current
 * reply frame; an ack (00 00 n) of that frame moves on to the next, other acks are ignored; a
 * cancel (00 00 FF) drops the reply. With no reply ready a poll returns 20 zero bytes.
 * <p>
 * Firmware: a header (64 bytes: version LE @4, device type LE @16, CRC-32 of the body LE @40, bank
 * @49, body offset to go on from LE @50) starts or resumes an upload; body fragments (offset
 * 24-bit LE, length, data) must come in order, else the status reports error 10 from the offset
 * expected; once the body's CRC-32 matches, the image is whole (state 5) and kept in its bank.
 * Apply gives each device the version of the image for its kind (type 1 master, 2 fan, 3 sensor).
 * {@link #silence} on {@link #PROTOCOL} makes the master stop answering.
 */
public class SimZirconiaMaster extends SimFan {

    public static final String PROTOCOL = "e6ec2fd8-e888-4eb2-9681-e78ed6ea89e1";

    /** One device paired to the master. signal 127 means none. */
    public static class Device {
        public int address, type, zone, status, signal = -60, firmware = 1, polarity, hoursRun;
        public boolean repeater;
        public String name;
        /** Signal this device hears from the others, by their address (its RSSI reply). */
        public final Map<Integer, Integer> rssi = new HashMap<>();
        public float temperature = 21.5f, humidity = 45f;

        Device(int address, int type, int zone, String name) {
            this.address = address;
            this.type = type;
            this.zone = zone;
            this.name = name;
        }
    }

    /**
     * One zone. playMode: 0 none, 1 pause, 2 boost. thresholds by the selector the app's
     * threshold requests carry: 4 CO2, 5 humidity. co2: the zone's CO2 reading (ppm).
     */
    public static class Zone {
        public int id, fanSpeed, playMode, timer, ventilationMode, profile, ventilationTime, co2;
        public String name;
        public final Map<Integer, Float> thresholds = new HashMap<>();

        Zone(int id, String name) {
            this.id = id;
            this.name = name;
            thresholds.put(4, 800f);
            thresholds.put(5, 60f);
        }
    }

    public final List<Device> devices = new ArrayList<>();
    public final List<Zone> zones = new ArrayList<>();
    /** Settings by id: 0 and 1 the two maintenance intervals, 32-35 the four fan speeds. */
    public final Map<Integer, Integer> settings = new HashMap<>();
    /** Ventilation-profile slots by "profile/slot": the 12-byte record the app writes and reads. */
    public final Map<String, byte[]> profiles = new HashMap<>();
    public int systemTime;
    /** Timers reset by the app, by id (0, 1). */
    public final List<Integer> timerResets = new ArrayList<>();
    /** Whole firmware images by bank: the header, then the body. */
    public final Map<Integer, byte[]> images = new TreeMap<>();
    /** The body offset of a fragment the master loses once, as on a radio error (-1 none). */
    public int loseBodyFragmentAt = -1;

    private byte[] mFwHeader;
    private byte[] mFwBody = new byte[0];
    private int mFwState, mFwError;

    private final List<byte[]> mPackets = new ArrayList<>();
    private ByteArrayOutputStream mFrames;
    private byte[] mReply;
    private int mReplyPacket;
    private boolean mGarbleNextPoll;

    SimZirconiaMaster(String name, String address, int pin) {
        super(name, address, pin, SimulatedFans.ZIRCONIA_TABLE);
        devices.add(new Device(0, 1, 1, "Master"));
        devices.add(new Device(2, 2, 1, "Kitchen fan"));
        zones.add(new Zone(1, "Living room"));
        zones.add(new Zone(2, "Bedroom"));
        settings.put(0, 6);
        settings.put(1, 12);
        for (int i = 0; i < 4; i++) {
            settings.put(32 + i, 25 * (i + 1));
        }
    }

    public synchronized Device addDevice(int address, int type, int zone, String name) {
        Device device = new Device(address, type, zone, name);
        devices.add(device);
        return device;
    }

    public synchronized Zone addZone(int id, String name) {
        Zone zone = new Zone(id, name);
        zones.add(zone);
        return zone;
    }

    public synchronized Device device(int address) {
        for (Device device : devices) {
            if (device.address == address) return device;
        }
        return null;
    }

    public synchronized Zone zone(int id) {
        for (Zone zone : zones) {
            if (zone.id == id) return zone;
        }
        return null;
    }

    /** Every request packet the master took, oldest first: the whole packet, header included. */
    public synchronized List<byte[]> packets() {
        return new ArrayList<>(mPackets);
    }

    /** The next poll's frame carries a wrong CRC, as after a radio error. */
    public synchronized void garbleNextPoll() {
        mGarbleNextPoll = true;
    }

    /** CRC8' as the protocol uses it: shift first, then test bit 7. */
    static int crc8(byte[] data, int from, int length) {
        int crc = 0;
        for (int i = from; i < from + length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc << 1) & 0xFF;
                if ((crc & 0x80) != 0) crc ^= 0x07;
            }
        }
        return crc;
    }

    @Override
    synchronized byte[] onRead(String characteristic) {
        if (!characteristic.equals(PROTOCOL)) {
            return super.onRead(characteristic);
        }
        byte[] frame = new byte[20];
        if (mReply != null) {
            int total = (mReply.length + 16) / 17;
            frame[0] = (byte) (mReplyPacket << 4 | total);
            int from = (mReplyPacket - 1) * 17;
            System.arraycopy(mReply, from, frame, 3, Math.min(17, mReply.length - from));
            frame[1] = (byte) crc8(frame, 3, 17);
            if (mGarbleNextPoll) {
                mGarbleNextPoll = false;
                frame[1]++;
            }
        }
        return frame;
    }

    @Override
    synchronized void onWrite(String characteristic, byte[] frame) {
        super.onWrite(characteristic, frame);
        if (!characteristic.equals(PROTOCOL)) {
            return;
        }
        if (frame[0] == 0 && frame[1] == 0) {
            int packet = frame[2] & 0xFF;
            if (packet == 0xFF) {
                mReply = null;
            } else if (mReply != null && packet == mReplyPacket && packet < (mReply.length + 16) / 17) {
                mReplyPacket++;
            }
            return;
        }
        int index = (frame[0] >> 4) & 0xF;
        int count = frame[0] & 0xF;
        if ((frame[1] & 0xFF) != crc8(frame, 3, 17)) {
            mFrames = null;
            mReply = null;
            return;
        }
        if (index == 1) {
            mFrames = new ByteArrayOutputStream();
        }
        if (mFrames == null) {
            return;
        }
        mFrames.write(frame, 3, 17);
        if (index < count) {
            return;
        }
        byte[] image = mFrames.toByteArray();
        mFrames = null;
        mReply = null;
        int size = image[1] & 0xFF;
        if (size < 10 || size > image.length || (image[0] & 0xFF) != crc8(image, 1, size - 1)) {
            return;
        }
        image = Arrays.copyOf(image, size);
        mPackets.add(image);
        byte[] payload = handle(image[3] & 0xFF, image[4], image[5] & 0xFF, Arrays.copyOfRange(image, 10, size));
        mReply = new byte[95];
        mReply[1] = 95;
        mReply[3] = image[3];
        mReply[4] = 0x40;
        System.arraycopy(payload, 0, mReply, 10, Math.min(85, payload.length));
        mReply[0] = (byte) crc8(mReply, 1, 94);
        mReplyPacket = 1;
    }

    /** Applies one request to the state; returns the reply payload. */
    private byte[] handle(int type, int op, int target, byte[] payload) {
        ByteBuffer reply = ByteBuffer.allocate(85).order(ByteOrder.LITTLE_ENDIAN);
        // most payloads are a 4-byte data header (BA 0A type length) and the data
        byte[] data = payload.length >= 4 ? Arrays.copyOfRange(payload, 4, payload.length) : payload;
        switch (type) {
            case 141: // device view header
                reply.put((byte) devices.size());
                break;
            case 142: // device view row
                if (payload[0] < devices.size()) putDevice(reply, devices.get(payload[0]));
                break;
            case 145: // zone view header
                reply.put((byte) zones.size());
                break;
            case 146: // zone view row
                if (payload[0] < zones.size()) putZone(reply, zones.get(payload[0]));
                break;
            case 140: // device row field: field LE16, address, 0, value / name
                Device device = device(data[2]);
                int field = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
                if (field == 0xFFFF) {
                    devices.remove(device);
                } else if (device != null && op == 1) {
                    if (field == 1) device.zone = data[4];
                    if (field == 0x20) device.polarity = data[4];
                    if (field == 4) device.repeater = data[4] != 0;
                    if (field == 0) device.name = text(data, 4);
                } else if (device != null) {
                    reply.put((byte) (device.repeater ? 1 : 0));
                }
                break;
            case 144: // zone field: what, 0, zone LE16 / zone, 0, value
                Zone zone = zone(data[2]);
                if (zone == null) break;
                if (data[0] == 0) zone.name = text(data, 4);
                if (data[0] == 1) zone.profile = data[4];
                if ((data[0] == 4 || data[0] == 5) && op == 1) {
                    zone.thresholds.put((int) data[0], ByteBuffer.wrap(data, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat());
                }
                if (data[0] == 4 || data[0] == 5) reply.putFloat(8, zone.thresholds.get((int) data[0]));
                break;
            case 56: // user override: command, speed, mode, zone, timeout LE32
                override(data[0], data[1], data[2], data[3] & 0xFF, ByteBuffer.wrap(data, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
                break;
            case 136: // setting / timer field: id, what, 0, 0, value
                if (op == 2) {
                    reply.putFloat(8, settings.getOrDefault((int) data[0], 0));
                } else if ((data[1] & 0xFF) == 0x80) {
                    timerResets.add((int) data[0]);
                } else {
                    settings.put((int) data[0], data[4] & 0xFF);
                }
                break;
            case 137: // settings: the four fan speeds
                for (int i = 0; i < 4; i++) {
                    reply.put(i + 1, (byte) (int) settings.getOrDefault(32 + i, 0));
                }
                break;
            case 36: // system time
                if (op == 1) systemTime = ByteBuffer.wrap(data, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                reply.putInt(4, systemTime);
                break;
            case 48: // ventilation profile slot: profile LE16, slot LE16, ...
                String key = (payload[0] & 0xFF) + "/" + (payload[2] & 0xFF);
                if (op == 1) profiles.put(key, Arrays.copyOf(payload, 12));
                reply.put(profiles.getOrDefault(key, Arrays.copyOf(payload, 4)));
                break;
            case 9: // rssi of the target device: 5 bytes per device by address, byte 0 the signal
                for (Map.Entry<Integer, Integer> heard : device(target).rssi.entrySet()) {
                    reply.put(5 * heard.getKey(), heard.getValue().byteValue());
                }
                break;
            case 52: // firmware header
                mFwHeader = payload;
                mFwBody = Arrays.copyOf(mFwBody, le(payload, 50));
                mFwState = 1;
                mFwError = 0;
                break;
            case 53: // firmware body fragment
                int offset = le(payload, 0) & 0xFFFFFF;
                if (offset == loseBodyFragmentAt) {
                    loseBodyFragmentAt = -1;
                    break;
                }
                if (mFwHeader == null || offset != mFwBody.length) {
                    mFwState = 10;
                    mFwError = 10;
                    break;
                }
                mFwBody = Arrays.copyOf(mFwBody, offset + (payload[3] & 0xFF));
                System.arraycopy(payload, 4, mFwBody, offset, mFwBody.length - offset);
                CRC32 crc = new CRC32();
                crc.update(mFwBody);
                if ((int) crc.getValue() == le(mFwHeader, 40)) {
                    mFwState = 5;
                    images.put((int) mFwHeader[49], ByteBuffer.allocate(64 + mFwBody.length).put(mFwHeader, 0, 64).put(mFwBody).array());
                }
                break;
            case 54: // op 1 the upload's status, op 2 the banks' images (10 bytes each, valid 0xFF ends)
                if (op == 1) {
                    reply.putInt(mFwBody.length).putInt(mFwBody.length).put((byte) mFwError).put((byte) mFwState);
                    break;
                }
                for (Map.Entry<Integer, byte[]> image : images.entrySet()) {
                    reply.put(image.getKey().byteValue()).put((byte) 1).putInt(le(image.getValue(), 4)).putInt(le(image.getValue(), 40));
                }
                reply.put((byte) 0).put((byte) 0xFF);
                break;
            case 55: // apply the whole images
                for (byte[] image : images.values()) {
                    for (Device each : devices) {
                        if (le(image, 16) == (each.type < 2 ? 1 : each.type < 4 ? 2 : 3)) each.firmware = le(image, 4);
                    }
                }
                images.clear();
                mFwState = 0;
                break;
            default: // search, reset, restore: taken, answered with zeros
                break;
        }
        return reply.array();
    }

    private void override(int command, int speed, int mode, int zoneId, int timeout) {
        for (Zone zone : zones) {
            if (zoneId != 0xFF && zone.id != zoneId) continue;
            if (command == 1 || command == 3) zone.playMode = 2;
            if (command == 2 || command == 4) zone.playMode = 1;
            if (command == 7) zone.playMode = 0;
            if (command == 5) {
                zone.fanSpeed = speed;
                zone.ventilationMode = mode;
                zone.ventilationTime = timeout;
            } else {
                zone.timer = command == 7 ? 0 : timeout;
            }
        }
    }

    private void putDevice(ByteBuffer row, Device device) {
        row.put(0, (byte) device.address).put(1, (byte) device.type).put(3, (byte) device.zone);
        row.putInt(4, device.status).put(8, (byte) device.signal).putInt(9, device.firmware);
        byte[] name = device.name.getBytes();
        row.position(13);
        row.put(name, 0, Math.min(16, name.length));
        row.putFloat(29, device.temperature).putFloat(33, device.humidity).putInt(37, device.hoursRun);
        row.put(41, (byte) device.polarity).put(54, (byte) (device.repeater ? 1 : 0)).put(56, (byte) 127);
    }

    private void putZone(ByteBuffer row, Zone zone) {
        row.put(0, (byte) zone.id);
        byte[] name = zone.name.getBytes();
        row.position(1);
        row.put(name, 0, Math.min(16, name.length));
        boolean hasDevice = false;
        for (Device device : devices) {
            hasDevice |= device.zone == zone.id;
        }
        row.put(17, (byte) zone.fanSpeed).put(18, (byte) zone.playMode).putInt(19, zone.timer);
        row.put(23, (byte) ((hasDevice ? 0x20 : 0) | (zone.playMode != 0 ? 0x01 : 0)));
        row.put(24, (byte) zone.ventilationMode).put(25, (byte) zone.profile);
        row.putFloat(30, 21f).putFloat(34, zone.thresholds.get(5)).putFloat(38, zone.thresholds.get(4));
        row.putFloat(54, 21.5f).putFloat(58, 45f).putFloat(62, zone.co2).putInt(78, zone.ventilationTime);
    }

    private static int le(byte[] data, int from) {
        return ByteBuffer.wrap(data, from, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static String text(byte[] data, int from) {
        return new String(data, from, data.length - from).replace("\0", "");
    }
}
