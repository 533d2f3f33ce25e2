/*
 * Reads and writes MDSDP packets in big-endian order, which is ByteBuffer's default. parseMsg
 * reads the 8-byte header and checks the five-byte protocol id. It then dispatches on the flag and
 * type bits to fill one payload struct in Msg_t, and returns whether parsing succeeded. formatMsg
 * writes only the header. The unsigned wire values are widened into short and int through masking
 * helpers, so bytes above 127 and ports above 32767 stay positive.
 */
package com.selvitia.wrapper.acdeviceconnection.utils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class MDSDP {

    private static final String TAG = "MDSDP";


    /**
     * Stored as shorts so that Arrays.equals can compare it element by element with the unsigned
     * bytes read into hdr.protoId.
     */
    private static final short[] PROTO_ID = new short[]{'M', 'D', 'S', 'D', 'P'};

    /**
     * Upper bounds for the one-byte length prefixes. A prefix above its bound makes
     * parseAnnounceV4 return false.
     */
    private static final int DN_STRINGLEN = 64;
    private static final int DDN_STRINGLEN = 32;
    private static final int LOC_STRINGLEN = 32;
    private static final int ST_STRINGLEN = 64;

    /**
     * The top two bits of the type byte are flags. For example, 0x83 & MSG_TYPE_MASK gives 3,
     * which is MSG_SEARCH with the request flag set.
     */
    public static final byte MSG_FLAG_REQUEST = (byte) 0x80;
    public static final byte MSG_FLAG_NOTIMPL = (byte) 0x40;

    public static final byte MSG_TYPE_MASK = (byte) 0x3f;

    public static final byte MSG_ANNOUNCE_V4 = (byte) 0;
    public static final byte MSG_ANNOUNCE_V6 = (byte) 1;
    public static final byte MSG_LEAVING = (byte) 2;
    public static final byte MSG_SEARCH = (byte) 3;

    public static class Msg_t {

        /**
         * Every payload struct is preallocated, and parseMsg fills only the one that matches the
         * header type.
         */
        public Hdr_t hdr = new Hdr_t();

        public AnnounceV4 announceV4 = new AnnounceV4();
        public Leaving_t leaving_t = new Leaving_t();
        public NotImpl_t notImpl_t = new NotImpl_t();
    }

    public static class Hdr_t {

        public short[] protoId = new short[5];
        public short msgType;
        public int sequence;
    }

    public static class Str_t {

        /**
         * len is the unsigned prefix byte (0 to 255), and s holds exactly len bytes once the
         * string is parsed.
         */
        public short len;
        public byte[] s;
    }

    public static class AnnounceV4 {

        /**
         * Wire order: 4 address bytes, 2-byte port, 2-byte expiry, two 16-byte UUIDs (40 bytes in
         * all), then the four length-prefixed strings st, dn, ddn and loc.
         */
        public short ip_addr[] = new short[4];
        public int ip_port;
        public int expire_s;
        public byte[] uuid = new byte[16];
        public byte[] st_uuid = new byte[16];
        public Str_t st = new Str_t();
        public Str_t dn = new Str_t();  // TODO: How can the length be longer than 64?
        public Str_t ddn = new Str_t();
        public Str_t loc = new Str_t();
    }

    public static class Leaving_t {

        /**
         * Read as unsigned shorts, unlike AnnounceV4, which keeps its UUIDs as raw byte arrays.
         */
        public short uuid[] = new short[16];
    }

    public static class NotImpl_t {

        public short uuid[] = new short[16];
    }

    public static boolean parseAnnounceV4(ByteBuffer buf, AnnounceV4 msg) {

        getUnsignedByteArray(buf, msg.ip_addr);
        msg.ip_port = getUnsignedShort(buf);
        msg.expire_s = getUnsignedShort(buf);

        // buf.get and getShort throw BufferUnderflowException on truncated input instead of
        // returning false. The check below returns false only when nothing remains after the
        // 40-byte fixed part.
        buf.get(msg.uuid);
        buf.get(msg.st_uuid);

        if (!buf.hasRemaining()) return false;

        // A prefix byte of 0x80 reads as 128, which is above ST_STRINGLEN (64), so the parse
        // returns false.
        msg.st.len = getUnsignedByte(buf);

        if (msg.st.len > ST_STRINGLEN) return false;

        // A zero length gives an empty array, and the get then reads nothing.
        msg.st.s = new byte[msg.st.len];
        buf.get(msg.st.s);

        msg.dn.len = getUnsignedByte(buf);

        if (msg.dn.len > DN_STRINGLEN) return false;

        msg.dn.s = new byte[msg.dn.len];
        buf.get(msg.dn.s);

        msg.ddn.len = getUnsignedByte(buf);

        if (msg.ddn.len > DDN_STRINGLEN) return false;

        msg.ddn.s = new byte[msg.ddn.len];
        buf.get(msg.ddn.s);

        msg.loc.len = getUnsignedByte(buf);

        if (msg.loc.len > LOC_STRINGLEN) return false;

        msg.loc.s = new byte[msg.loc.len];
        buf.get(msg.loc.s);

        return true;
    }

    public static boolean parseLeaving(ByteBuffer buf, Leaving_t msg) {

        getUnsignedByteArray(buf, msg.uuid);

        return true;
    }

    public static boolean parseNotImpl(ByteBuffer buf, NotImpl_t msg) {

        getUnsignedByteArray(buf, msg.uuid);

        return true;
    }

    public static boolean parseMsg(byte[] bytes, Msg_t msg_t) {

        // Throws NullPointerException on a null array. An input shorter than 8 bytes throws
        // BufferUnderflowException during the header reads below.
        ByteBuffer buf = ByteBuffer.wrap(bytes, 0, bytes.length);
        getUnsignedByteArray(buf, msg_t.hdr.protoId);

        msg_t.hdr.msgType = getUnsignedByte(buf);
        msg_t.hdr.sequence = getUnsignedShort(buf);

        // The id is checked only after the type and sequence are read, so a packet with the wrong
        // id still consumes 8 bytes first.
        if (!Arrays.equals(msg_t.hdr.protoId, PROTO_ID)) return false;

        // The not-implemented flag is tested before the type bits, so any packet with this flag is
        // parsed as NotImpl_t whatever its low six bits are.
        if ((msg_t.hdr.msgType & MSG_FLAG_NOTIMPL) != 0) {
            return parseNotImpl(buf, msg_t.notImpl_t);
        } else {
            switch (msg_t.hdr.msgType & MSG_TYPE_MASK) {
                case MSG_ANNOUNCE_V4:
                    return parseAnnounceV4(buf, msg_t.announceV4);

                case MSG_LEAVING:
                    return parseLeaving(buf, msg_t.leaving_t);

                // MSG_SEARCH has no payload and succeeds. MSG_ANNOUNCE_V6 and unknown types return
                // false.
                default:
                    if ((msg_t.hdr.msgType & MSG_TYPE_MASK) == MSG_SEARCH) {
                        return true;
                    } else {
                        return false;
                    }
            }
        }
    }

    /**
     * Fills only the header. The payload structs are left as they are.
     */
    public static void MsgInit(Msg_t msg, short msgType, int seq) {

        msg.hdr.protoId = PROTO_ID;
        msg.hdr.msgType = msgType;
        msg.hdr.sequence = seq;
    }

    /**
     * Serialize message header
     */
    public static void formatMsg(byte[] buf, Msg_t msg) {

        // Writes 8 bytes at the start of buf, so buf must be at least that long or
        // BufferOverflowException is thrown.
        ByteBuffer bb = ByteBuffer.wrap(buf, 0, buf.length);

        putUnsignedByteArray(bb, msg.hdr.protoId);
        putUnsignedByte(bb, msg.hdr.msgType);
        putUnsignedShort(bb, msg.hdr.sequence);
    }

    public static void getUnsignedByteArray(ByteBuffer bb, short[] v) {

        for (int i = 0; i < v.length; i++) {
            // Masking turns the signed byte 0xC0 into 192 instead of -64.
            v[i] = (short) (bb.get() & 0xff);
        }
    }

    public static void putUnsignedByteArray(ByteBuffer bb, short[] v) {

        for (int i = 0; i < v.length; i++) {
            // Keeps the low 8 bits, so a value of 256 would be written as 0.
            bb.put((byte) (v[i] & 0xff));
        }
    }

    public static short getUnsignedByte(ByteBuffer bb) {
        return (short) (bb.get() & 0xff);
    }

    public static void putUnsignedByte(ByteBuffer bb, short v) {
        bb.put((byte) (v & 0xff));
    }


    public static int getUnsignedShort(ByteBuffer bb) {

        // Masking makes the bytes FF FF read as 65535 instead of -1. The bytes 1F 90 read as 8080.
        return (bb.getShort() & 0xffff);
    }

    public static void putUnsignedShort(ByteBuffer bb, int v) {
        // Truncates to 16 bits, so 65536 would be written as 0.
        bb.putShort((short) (v & 0xffff));
    }
}
