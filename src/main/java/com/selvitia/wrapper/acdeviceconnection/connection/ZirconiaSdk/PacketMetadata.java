/*
 * Holds the six header bytes of a protocol packet: target, source, packet type, communication
 * type, operation type, and one byte that packs a 4-bit time-to-live in the high nibble with a
 * 4-bit priority in the low nibble. extract reads the bytes in that order from a ByteBuffer and
 * getBuffer writes them back in the same order, so the two round-trip. clone copies field by field
 * through the same accessors.
 */
package com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk;

import java.nio.ByteBuffer;

public class PacketMetadata {
    /**
     * The header's size in bytes on the wire; extract and getBuffer both size their work by it
     * through getSize.
     */
    public final static byte SIZE = 6;
    private byte target;
    private byte source;
    private byte packType;
    private byte commType;
    private byte operType;
    private byte priority;
    private byte ttl;

    public PacketMetadata() {

        clean();
    }

    public void clean() {

        target = 0x00;
        source = 0x00;
        packType = 0x00;
        commType = 0x00;
        operType = 0x00;
        priority = 0x00;
        ttl = 0x00;
    }

    /**
     * Copies through getPriorityTTL and setPriorityTTL, so only the low 4 bits of priority and TTL
     * carry over; the setters mask to 4 bits in any case.
     */
    @Override
    public PacketMetadata clone() {
        PacketMetadata cloned = new PacketMetadata();
        cloned.setTarget(getTarget());
        cloned.setSource(getSource());
        cloned.setType(getType());
        cloned.setCommType(getCommType());
        cloned.setOperType(getOperType());
        cloned.setPriorityTTL(getPriorityTTL());
        return cloned;
    }

    public byte getTarget() {
        return target;
    }

    public byte getSource() {
        return source;
    }


    public byte getType() {
        return packType;
    }


    public byte getCommType() {
        return commType;
    }


    public byte getOperType() {
        return operType;
    }


    public byte getPriority() {
        byte maskedPrio = (byte) (priority & 0xF);
        return maskedPrio;
    }


    public byte getTimeToLeave() {
        byte maskedTtl = (byte) (ttl & 0xF);
        return maskedTtl;
    }


    /**
     * E.g. TTL 3 and priority 5 give 0x35. A TTL of 8 or more makes the byte negative.
     */
    public byte getPriorityTTL() {
        byte joined = (byte) ((getTimeToLeave() << 4) | getPriority());
        return joined;
    }


    /**
     * Swaps source and target in place and returns true.
     */
    public boolean swapAddressing() {

        byte temp = 0x0;
        temp = source;
        source = target;
        target = temp;
        return true;
    }


    public void setTarget(byte target) {
        this.target = target;
    }

    public void setSource(byte source) {
        this.source = source;
    }

    public void setType(byte packetType) {
        packType = packetType;
    }

    public void setCommType(byte commType) {
        this.commType = commType;
    }

    public void setOperType(byte operation) {
        this.operType = operation;
    }

    private void setPriority(byte prio) {
        this.priority = (byte) (prio & 0xF);
    }


    /**
     * Setting the TTL also resets the priority to 0, so priority has to be set afterwards, as
     * setPriorityTTL does. Outside this class, priority can only be set through extract.
     */
    public void setTimeToLeave(byte ttl) {
        this.ttl = (byte) (ttl & 0xF);
        setPriority((byte) 0);
    }

    /**
     * The arithmetic shift keeps the sign, but setTimeToLeave masks the result to 4 bits, e.g.
     * 0xA7 gives TTL 0xA and priority 7.
     */
    private void setPriorityTTL(byte prioTTL) {
        setTimeToLeave((byte) (prioTTL >> 4));
        setPriority((byte) prioTTL);
    }

    public boolean extract(ByteBuffer bb) {


        // Needs 6 bytes between the current position and the limit. Each relative get advances
        // the position, 6 in total.
        if (bb.remaining() < getSize()) {
            return false;
        } else {
            setTarget(bb.get());
            setSource(bb.get());
            setType(bb.get());
            setCommType(bb.get());
            setOperType(bb.get());
            setPriorityTTL(bb.get());
            return true;
        }
    }

    /**
     * Allocates 6 + offset bytes but writes the header at the start and returns the buffer with
     * its position at 6, so any extra room comes after the header. Reading it back needs flip or
     * absolute gets.
     */
    public ByteBuffer getBuffer(int offset) {
        ByteBuffer bb = ByteBuffer.allocate(getSize() + offset);

        bb.put(getTarget());
        bb.put(getSource());
        bb.put(getType());
        bb.put(getCommType());
        bb.put(getOperType());
        bb.put(getPriorityTTL());
        return bb;
    }

    public ByteBuffer getBuffer() {
        return getBuffer(0);
    }

    public byte getSize() {

        return SIZE;
    }
}
