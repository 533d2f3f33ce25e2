/*
 * Holds the working state of one packet for ProtocolPacket: header, size and data length as plain
 * ints, a copied payload, and a fixed 256-byte buffer that ProtocolPacket fills through setBuffer
 * and edits byte by byte through setElement. Size and length are stored as given and never checked
 * against either array.
 */
package com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk;

public class RowPacket
{
    private final short STD_PACK_TOTAL_LEN         = 256;             //!< Standard packet length

    private final byte  STD_PACK_CRC_LEN            = 1;                 //!< Minimal CRC length in bytes

    private final byte STD_PACK_SPECIAL_LEN        = 9;              //!< Standard packet special data length

    private final byte STD_PACK_META_DATA_LEN      = STD_PACK_SPECIAL_LEN + STD_PACK_CRC_LEN;    //!< Standard packet meta data length

    /**
     * 256 minus 10 bytes of metadata gives 246, the starting payload capacity.
     */
    private final int STD_PACK_PAYLOAD_LEN      = STD_PACK_TOTAL_LEN - STD_PACK_META_DATA_LEN;

    PacketMetadata packetMetadata;

    PacketTail tail;

    private byte header;

    private int packSize;

    private int dataLength;

    private byte[] buffer;

    private byte[] payload;

    public RowPacket()
    {
        packetMetadata = new PacketMetadata();

        tail = new PacketTail();

        buffer = new byte[STD_PACK_TOTAL_LEN];

        payload = new byte[STD_PACK_PAYLOAD_LEN];
    }

    public PacketMetadata getPacketMetadata()
    {
        return(packetMetadata);
    }

    public byte getHeader()
    {
        return(header);
    }
    public void setHeader(byte header)
    {
        this.header = header;
    }

    public int getPacketSize()
    {
        return(packSize);
    }
    public void setPacketSize(int size)
    {
        packSize = size;
    }

    public int getDataLength()
    {
        return(dataLength);
    }
    public void setDataLength(int len)
    {
        this.dataLength = len;
    }

    /**
     * Adds a signed byte, so an argument such as (byte)0xF0 lowers the size by 16.
     */
    public boolean updatePacketSize(byte size)
    {
        packSize += size;
        return(true);
    }

    public byte[] getPayload()
    {
        return(payload);
    }
    public void setPayload(byte[] payload)
    {
        // Keeps a private copy sized to the argument, so the length of getPayload's array follows
        // the last call.
        this.payload = new byte[payload.length];
        System.arraycopy(payload, 0, this.payload, 0, payload.length);
    }


    public byte[] getBuffer()
    {
        return(buffer);
    }
    public byte getBuffer(int index)
    {
        return ((byte)buffer[index]);
    }
    public void setBuffer(byte[] buffer)
    {
        // Copies into the existing 256-byte array from index 0, leaving later bytes unchanged; a
        // longer source throws IndexOutOfBoundsException.
        System.arraycopy(buffer, 0, this.buffer, 0, buffer.length);
    }
    public void setElement(int position, byte value)
    {
        buffer[position] = value;
    }
}
