/*
 * Holds the fields of a packet tail as one-byte values, along with an 8-byte buffer and its own
 * PacketMetadata; ProtocolPacket and RowPacket each construct one. Setters store whatever they are
 * given, with no range or length checks.
 */
package com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk;

public class PacketTail
{
    private byte packetVersion;

    private byte dataChecksum;

    private byte tailChecksum;

    private byte magicNum;

    private byte count;

    private byte[] buffer;

    PacketMetadata packMetaData;

    public PacketTail()
    {
        clean();
    }

    /**
     * Only the metadata and buffer are replaced with fresh objects; the byte fields keep their
     * current values.
     */
    public void clean()
    {
        packMetaData = new PacketMetadata();
        buffer = new byte[8];
    }

    public byte getPacketVersion()
    {
        return packetVersion;
    }
    public void setPacketVersion(byte packetVersion)
    {
        this.packetVersion = packetVersion;
    }

    public byte getDataChecksum()
    {
        return dataChecksum;
    }
    public void setDataChecksum(byte dataChecksum)
    {
        this.dataChecksum = dataChecksum;
    }

    public byte getTailChecksum()
    {
        return tailChecksum;
    }
    public void setTailChecksum(byte tailChecksum)
    {
        this.tailChecksum = tailChecksum;
    }

    public byte getMagicNum()
    {
        return magicNum;
    }
    public void setMagicNum(byte magicNum)
    {
        this.magicNum = magicNum;
    }

    public byte getCount()
    {
        return count;
    }
    public void setCount(byte count)
    {
        this.count = count;
    }

    public byte[] getBuffer()
    {
        return buffer;
    }
    /**
     * The caller's array is kept itself rather than copied, and its length may differ from the 8
     * bytes that clean() allocates.
     */
    public void setBuffer(byte[] buffer)
    {
        this.buffer = buffer;
    }
}
