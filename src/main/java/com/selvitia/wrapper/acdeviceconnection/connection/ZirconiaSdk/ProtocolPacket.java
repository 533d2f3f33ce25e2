package com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk;

import android.util.Log;

import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ProtocolPacket
{
    public static final int ROW_FIELD_TYPE_ZONE_ID         = 1;
    public static final int ROW_FIELD_TYPE_DEVICE_STATUS   = 3;
    public static final int ROW_FIELD_TYPE_REPEATER_ENABLE = 4;
    public static final int ROW_FIELD_TYPE_FAN_POLARITY    = 32;
    public static final int ROW_FIELD_TYPE_DELETE_DEVICE   = 0xFFFF;

    // Definition of operation types
    private final byte OPER_TYPE_UPDATE       = 0x01;//!< @brief Update any REGISTER for device
    private final byte OPER_TYPE_DATA_REQUEST = 0x02;//!< @brief Request data from server
    private final byte OPER_TYPE_ACK_REQUEST  = 0x04;//!< @brief Set this flag to ask device respond with ACK
    private final byte OPER_TYPE_BROADCAST = (byte) 0x08;//!< @brief Broadcast
    private final byte OPER_TYPE_RECEIVED = (byte) 0x10;   //!< MASTER received
    private final byte OPER_TYPE_SENT = (byte) 0x20;    //!< MASTER sent
    private final byte OPER_TYPE_RESPONSE = (byte) 0x40;//!< SLAVE received

    /**
     * A type's wire code is its ordinal, so the order here is the protocol. Spare entries hold
     * positions open, and inserting or removing a constant renumbers every type after it.
     */
    public enum STD_TYPE {
        STD_TYPE_NONE,                        //!<  [0]

        // PAIRING COMMANDS
        STD_TYPE_PAIRING_MASTER,              //!<  [1]  PAIR_MASTER
        STD_TYPE_PAIRING_SLAVE,               //!<  [2]  PAIR_SLAVE
        STD_TYPE_PAIRING_KEY,                 //!<  [3]  PAIR_KEY
        STD_TYPE_PAIRING_INFO,                //!<  [4]  PAIR_INFO

        STD_TYPE_SPARE_5,                     //!<  [5]
        STD_TYPE_SPARE_6,                     //!<  [6]

        STD_TYPE_PING,                        //!<  [7]  PING
        STD_TYPE_ALIVE,                       //!<  [8]  ALIVE
        STD_TYPE_DEV_RSSI,                    //!<  [9]  RSSI

        STD_TYPE_NACK,                        //!< [10]  NACK = NOT_ACNOWLEDGE
        STD_TYPE_IGNORE,                      //!< [11]  IGNORE

        // ROUTING COMMANDS
        STD_TYPE_NO_SERVICE,                  //!< [12] NO_SERVICE
        STD_TYPE_NOT_DELIVERED,               //!< [13] Message can not be delivered

        STD_TYPE_SPARE_14,                    //!< [14]

        // RADIO COMMANDS
        STD_TYPE_SILENT_MODE,                 //!< [15]  Radio mode: no msgs
        STD_TYPE_SLEEP_MODE,                  //!< [16]  Radio mode: switch to sleep mode
        STD_TYPE_REBOOT_MODE,                 //!< [17]  Radio mode: reset & reload radio params
        STD_TYPE_TIME_SLOT_MODE,              //!< [18]  Radio mode: sync by time slot

        STD_TYPE_SPARE_19,                    //!< [19]
        STD_TYPE_SPARE_20,                    //!< [20]
        STD_TYPE_SPARE_21,                    //!< [21]

        // SERVICE COMMANDS
        STD_TYPE_WRONG_FORMAT,                //!< [22] Wrong format
        STD_TYPE_PASS_FORWARD,                //!< [23] Pass to the next node
        STD_TYPE_PASS_BACKWARD,               //!< [24] Pass to the previous node

        STD_TYPE_SPARE_25,                    //!< [25]
        STD_TYPE_SPARE_26,                    //!< [26]
        STD_TYPE_SPARE_27,                    //!< [27]
        STD_TYPE_SPARE_28,                    //!< [28]

        // NODE COMMANDS
        STD_TYPE_DEV_INFO,                    //!< [29]  Device parameters
        STD_TYPE_IN_SERVICES,                 //!< [30]  Services for incoming packets
        STD_TYPE_OUT_SERVICES,                //!< [31]  Services for outgoing packets
        STD_TYPE_ADD_TARGET_ADDR,             //!< [32]  Add target address
        STD_TYPE_CHANGE_OWN_ADDR,             //!<  [33]  Add own additional address

        STD_TYPE_SPARE_34,                    //!<  [34]

        STD_TYPE_FILTER_TIME,                 //!< [35]
        STD_TYPE_REAL_TIME,                   //!< [36]
        STD_TYPE_TIMEOUT,                     //!< [37]
        STD_TYPE_SEND_DELAY,                  //!< [38]

        STD_TYPE_SPARE_39,                    //!< [39]
        STD_TYPE_SPARE_40,                    //!< [40]
        STD_TYPE_SPARE_41,                    //!< [41]

        // FLASH COMMANDS
        STD_TYPE_FLASH_GLOBAL_PARAM,          //!< [42]  Global params
        STD_TYPE_FLASH_CONFIG_PARAM,          //!<  [43]  Config params
        STD_TYPE_FLASH_SETTINGS_PARAM,        //!< [44]  Settings params
        STD_TYPE_FLASH_USER_STAT_PARAM,       //!< [45]  User statistics params
        STD_TYPE_FLASH_SYS_STAT_PARAM,        //!< [46]  System statistic params
        STD_TYPE_FLASH_PAIR_TABLE_PARAM,      //!< [47]  Pairing table
        STD_TYPE_FLASH_PROFILE_PARAM,         //!< [48]  Profile

        STD_TYPE_SPARE_49,                    //!< [49]
        STD_TYPE_SPARE_50,                    //!< [50]
        STD_TYPE_SPARE_51,                    //!< [51]

        // Software update commands
        STD_TYPE_FLASH_SW_UPDATE_HEADER,      //!< [52]
        STD_TYPE_FLASH_SW_UPDATE_DATA,        //!< [53]
        STD_TYPE_FLASH_SW_UPDATE_STATUS,      //!< [54]
        STD_TYPE_FLASH_SW_UPDATE_APPLY,       //!< [55]

        // CONTROL COMMANDS
        STD_TYPE_USER_OVERRIDE,               //!< [56]
        STD_TYPE_SYS_EVENT,                   //!< [57]
        STD_TYPE_USER_EVENT,                  //!< [58]

        STD_TYPE_SPARE_59,                    //!< [59]

        STD_TYPE_IDENTIFY_DEVICE,             //!< [60]  Device identify
        STD_TYPE_HARD_RESET,                  //!< [61]  Hard reset device

        // DEFAULTS
        STD_TYPE_RESTORE_DEFAULTS,            //!< [62]

        STD_TYPE_SPARE_63,                    //!< [63]

        // MOTOR COMMANDS
        STD_TYPE_MOTOR_BLTIN_CTRL,            //!< [64]  Built-in motor control
        STD_TYPE_MOTOR_IN_CTRL,               //!< [65]  Internal motor control
        STD_TYPE_MOTOR_EXT_CTRL,              //!< [66]  External motor control

        STD_TYPE_SPARE_67,                    //!< [67]
        STD_TYPE_SPARE_68,                    //!< [68]
        STD_TYPE_SPARE_69,                    //!< [69]

        // DAMPER COMMANDS
        STD_TYPE_DAMPER_BLTIN_CTRL,           //!< [70]  Built-in damper control
        STD_TYPE_DAMPER_IN_CTRL,              //!<  [71]  Internal damper control
        STD_TYPE_DAMPER_EXT_CTRL,             //!< [72]  External damper control

        STD_TYPE_SPARE_73,                    //!< [73]
        STD_TYPE_SPARE_74,                    //!< [74]
        STD_TYPE_SPARE_75,                    //!< [75]

        // HEATER COMMANDS
        STD_TYPE_HEATER_BLTIN_CTRL,           //!< [76]  Built-in heater control
        STD_TYPE_HEATER_IN_CTRL,              //!< [77]  Internal heater control
        STD_TYPE_HEATER_EXT_CTRL,             //!< [78]  External heater control

        STD_TYPE_SPARE_79,                    //!< [79]
        STD_TYPE_SPARE_80,                    //!< [80]
        STD_TYPE_SPARE_81,                    //!< [81]

        // TEMPERATURE SENSOR COMMANDS
        STD_TYPE_SENSOR_BLTIN_TEMP,           //!< [82]  Built-in air temperature sensor
        STD_TYPE_SENSOR_IN_TEMP,              //!< [83]  Internal air temperature sensor
        STD_TYPE_SENSOR_EXT_TEMP,             //!< [84]  External air temperature sensor

        STD_TYPE_SPARE_85,                    //!< [85]
        STD_TYPE_SPARE_86,                    //!< [86]
        STD_TYPE_SPARE_87,                    //!< [87]

        // HUMIDITY SENSOR COMMANDS
        STD_TYPE_SENSOR_BLTIN_HUM,            //!< [88]  Built-in air humidity sensor
        STD_TYPE_SENSOR_IN_HUM,               //!< [89]  Internal air humidity sensor
        STD_TYPE_SENSOR_EXT_HUM,              //!< [90]  External air humidity sensor

        STD_TYPE_SPARE_91,                    //!< [91]
        STD_TYPE_SPARE_92,                    //!< [92]
        STD_TYPE_SPARE_93,                    //!< [93]

        // CO2 SENSOR COMMANDS
        STD_TYPE_SENSOR_BLTIN_CO2,            //!< [94]
        STD_TYPE_SENSOR_IN_CO2,               //!< [95]
        STD_TYPE_SENSOR_EXT_CO2,              //!< [96]

        STD_TYPE_SPARE_97,                    //!< [97]
        STD_TYPE_SPARE_98,                    //!< [98]
        STD_TYPE_SPARE_99,                    //!< [99]

        // FLOW SENSOR COMMANDS
        STD_TYPE_SENSOR_BLTIN_FLOW,           //!< [100]
        STD_TYPE_SENSOR_IN_FLOW,              //!< [101]
        STD_TYPE_SENSOR_EXT_FLOW,             //!< [102]

        STD_TYPE_SPARE_103,                   //!< [103]
        STD_TYPE_SPARE_104,                   //!< [104]
        STD_TYPE_SPARE_105,                   //!< [105]

        // PRESSURE SENSOR COMMANDS
        STD_TYPE_SENSOR_BLTIN_PRESSURE,       //!< [106]
        STD_TYPE_SENSOR_IN_PRESSURE,          //!< [107]
        STD_TYPE_SENSOR_EXT_PRESSURE,         //!< [108]

        STD_TYPE_SPARE_109,                   //!< [109]
        STD_TYPE_SPARE_110,                   //!< [110]
        STD_TYPE_SPARE_111,                   //!< [111]

        // AIR QUALITY SENSOR COMMANDS
        STD_TYPE_SENSOR_BLTIN_AIR_QUALITY,    //!< [112]
        STD_TYPE_SENSOR_IN_AIR_QUALITY,       //!< [113]
        STD_TYPE_SENSOR_EXT_AIR_QUALITY,      //!< [114]

        STD_TYPE_SPARE_115,                   //!< [115]
        STD_TYPE_SPARE_116,                   //!< [116]
        STD_TYPE_SPARE_117,                   //!< [117]

        // NOISE SENSOR COMMANDS
        STD_TYPE_SENSOR_BLTIN_NOISE,          //!< [118]
        STD_TYPE_SENSOR_IN_NOISE,             //!< [119]
        STD_TYPE_SENSOR_EXT_NOISE,            //!< [120]

        STD_TYPE_SPARE_121,                   //!< [121]
        STD_TYPE_SPARE_122,                   //!< [122]
        STD_TYPE_SPARE_123,                   //!< [123]

        STD_TYPE_SENSOR_VIBRATION,            //!< [124]
        STD_TYPE_SPARE_125,                   //!< [125]
        STD_TYPE_SPARE_126,                   //!< [126]
        STD_TYPE_SPARE_127,                   //!< [127]

        // I/O COMMANDS
        STD_TYPE_SPARE_128,                   //!< [128]
        STD_TYPE_SPARE_129,                   //!< [129]
        STD_TYPE_SPARE_130,                   //!< [130]

        STD_TYPE_SWITCH,                      //!< [131]  Switch
        STD_TYPE_BUTTON,                      //!< [132]  Button
        STD_TYPE_ALARM_INTERFACE,             //!< [133]  Alarm interface

        STD_TYPE_SPARE_134,                   //!< [134]
        STD_TYPE_SPARE_135,                   //!< [135]

        // GLOBAL DATA
        STD_TYPE_GLOBAL_DATA_FIELD,           //!< [136]
        STD_TYPE_GLOBAL_DATA,                 //!< [137]
        STD_TYPE_PROFILE_MANAGER,             //!< [138]

        STD_TYPE_SPARE_139,                   //!< [139]

        // Datatable CMDs
        STD_TYPE_DEVICE_ROW_FIELD,            //!< [140]
        STD_TYPE_DEVICE_VIEW_HEADER,          //!< [141]
        STD_TYPE_DEVICE_VIEW_ROW,             //!< [142]

        STD_TYPE_SPARE_143,                   //!< [143]

        STD_TYPE_REQUEST_ZONE_VIEW,           //!< [144]
        STD_TYPE_ZONE_VIEW_HEADER,            //!< [145]
        STD_TYPE_ZONE_VIEW_ROW,               //!< [146]

        STD_TYPE_SENTINEL
    }


    private final byte STD_PACK_VERSION = 0x01;        //!< Actual version of packet

    private final byte STD_PACK_HEADER             = (byte)0xA5;         //!< Standard packet header pattern

    private final byte STD_PACK_TAIL_MAGIC_NUM     = (byte)0x5A;         //!< Standard packet tail magic number

    private final short STD_PACK_TOTAL_LEN         = 256;             //!< Standard packet length

    private final byte STD_PACK_CRC_LEN            = 1;                 //!< Minimal CRC length in bytes

    private final byte STD_PACK_SPECIAL_LEN        = 9;              //!< Standard packet special data length

    /**
     * Nine special bytes plus one CRC byte make 10 bytes of metadata.
     */
    private final byte STD_PACK_META_DATA_LEN      = STD_PACK_SPECIAL_LEN + STD_PACK_CRC_LEN;    //!< Standard packet meta data length

    /**
     * 256 - 10 = 246 bytes is the most payload setPayload accepts.
     */
    private final int STD_PACK_PAYLOAD_LEN   = STD_PACK_TOTAL_LEN - STD_PACK_META_DATA_LEN;

    private final byte STD_PACK_TAIL_META_DATA_LEN = 0x3;                //!< Standard packet tail metadata length

    private final byte STD_PACK_TAIL_CRC_LEN       = 0x1;                //!< Standard packet tail CRC length

    private final byte STD_PACK_TAIL_MIN_LEN        = STD_PACK_TAIL_META_DATA_LEN + STD_PACK_TAIL_CRC_LEN;

    /**
     * preparePacket and repackByForward give up on any packet longer than this.
     */
    private final int MAX_COM_PACKET_BUFFER_SIZE    = 128;              //!< Max package size

    /**
     * Header layout: checksum, size, backtracking count, type, op type and destination take bytes
     * 0 to 5. The 4-byte timestamp takes bytes 6 to 9.
     */
    private final int HDR_OFFSET_CHECKSUM           = 0; //!< Offset to packet checksum
    private final int HDR_OFFSET_PACKET_SIZE        = 1; //!< Offset to packet size
    private final int HDR_OFFSET_BACKTRACKING_COUNT = 2; //!< Offset to backtracking count
    private final int HDR_OFFSET_PACKET_TYPE        = 3; //!< Offset to packet type
    private final int HDR_OFFSET_OP_TYPE            = 4; //!< Offset to operation type
    private final int HDR_OFFSET_FINAL_DESTINATION  = 5; //!< Offset to final destination address
    private final int HDR_OFFSET_TIMESTAMP          = 6; //!< Offset to timestamp

    /**
     * 6 header bytes plus 4 timestamp bytes, so the payload starts at byte 10.
     */
    private final int PAYLOAD_OFFSET          = 10;//!< Offset to packet payload

    private RowPacket rowPacket;

    private PacketTail tail;

    private int maxSize;

    private int maxPayloadSize;

    private int fragmentationOffset;

    private byte backTrackingCount;

    private byte maxBackTrackingCount;

    public ProtocolPacket()
    {
        byte[] buffer = new byte[STD_PACK_TOTAL_LEN];
        rowPacket = new RowPacket();
        tail = new PacketTail();
        // maxSize is 256, taken from the length of the local array.
        maxSize = buffer.length;
        maxPayloadSize = STD_PACK_PAYLOAD_LEN;
        backTrackingCount = 0;
        rowPacket.setHeader(STD_PACK_HEADER);
    }


    /**
     * Copies the first payloadLen bytes and records the lengths. It does not build the byte image;
     * preparePacket does that.
     */
    public synchronized boolean setPayload(byte[] payload, int payloadLen)
    {
        // A null payload or a length above 246 leaves the packet unchanged and returns false. A
        // negative length, or one longer than the array, throws instead.
        if ((payloadLen > maxPayloadSize) || (null == payload))
        {
            return(false);
        }

        rowPacket.setHeader(STD_PACK_HEADER);

        rowPacket.setDataLength(payloadLen);
        // Size counts the 10 metadata bytes, so a 20-byte payload gives size 30.
        rowPacket.setPacketSize((payloadLen + STD_PACK_META_DATA_LEN));
        byte[] localBuffer = new byte[payloadLen];
        System.arraycopy(payload, 0, localBuffer, 0, payloadLen);
        rowPacket.setPayload(localBuffer);
        return(true);
    }

    public synchronized void setTargetAddress(int target)
    {
        // Only the low 8 bits are kept, so 0x1FF is stored as 0xFF.
        rowPacket.getPacketMetadata().setTarget((byte)target);
    }

    public synchronized void updatePacketType(int type)
    {
        rowPacket.getPacketMetadata().setType((byte)type);
    }

    public synchronized void setComType(int com)
    {
        rowPacket.getPacketMetadata().setCommType((byte)com);
    }

    public synchronized void markOperationTypeDataUpdate()
    {
        rowPacket.getPacketMetadata().setOperType(OPER_TYPE_UPDATE);
    }

    public synchronized void markOperationTypeDataRequest()
    {
        rowPacket.getPacketMetadata().setOperType(OPER_TYPE_DATA_REQUEST);
    }


    /**
     * For each byte, XORs it into crc and then runs 8 rounds of shift left, XORing with 7 when bit
     * 7 of the shifted value is set. Returns -1 if there is no row packet or buf is null.
     */
    public int crcCalc(byte[] buf, int len)
    {
        byte polynom = 7;
        byte crc = 0;

        if((null == this.rowPacket) || (null == buf))
        {
            return(-1);
        }

        for(int byteCount = 0; byteCount < len; byteCount++)
        {
            crc ^= buf[byteCount];
            byte bit_num = 8;
            do
            {
                crc <<= 1;
                if((crc & 0x80) > 0)
                {
                    crc ^= polynom;
                }
            } while(--bit_num > 0);
        }

        // The byte is sign-extended, so a result with bit 7 set comes back negative. Callers cast
        // it back to byte.
        return(crc);
    }

    public int getPacketSize()
    {
        return(rowPacket.getPacketSize());
    }

    public void startFragmentation()
    {
        fragmentationOffset = 0;
    }

    /**
     * Returns up to fragSize bytes from the current fragmentation offset, or null once the offset
     * reaches the packet size. Does not move the offset, so repeated calls return the same bytes
     * until getBuffer(len) advances it.
     */
    public byte[] getBufferFragment(int fragSize)
    {
        byte[] buf;
        int fragLen;

        if(fragmentationOffset >= rowPacket.getPacketSize())
        {
            return(null);
        }

        fragLen = fragSize;

        // The last fragment is clamped. With size 30, offset 20 and fragSize 16, it returns 10
        // bytes.
        if(fragmentationOffset + fragLen >= rowPacket.getPacketSize())
        {
            fragLen = rowPacket.getPacketSize() - fragmentationOffset;
        }

        buf = new byte[fragLen];
        System.arraycopy(rowPacket.getBuffer(), fragmentationOffset, buf, 0, fragLen);

        return(buf);
    }

    /**
     * Copies len bytes from the offset and advances it by len. Only the 256-byte backing array
     * limits the copy, not the packet size.
     */
    public byte[] getBuffer(int len)
    {
        byte[] buf;

        buf = new byte[len];
        System.arraycopy(rowPacket.getBuffer(), fragmentationOffset, buf, 0, len);

        fragmentationOffset += len;

        return(buf);
    }

    /*************************************************************************************//**
     * @brief Prepares packet buffer
     ****************************************************************************************/
    public void preparePacket()
    {
        // Prepare packet data
        rowPacket.setHeader(STD_PACK_HEADER);
        // Size is the payload plus the 10 header bytes. It is stored before the limit check, so a
        // rejected packet has its size cleared to 0 and yields no fragments.
        rowPacket.setPacketSize(rowPacket.getDataLength() + PAYLOAD_OFFSET);

        // Copy payload and standard data
        byte buf[] = new byte[rowPacket.getPacketSize()];

        // Payload 118 gives 128 and passes. Payload 119 gives 129, which is logged and dropped.
        if(buf.length > MAX_COM_PACKET_BUFFER_SIZE)
        {
            Log.d("ProtocolPacket", "Cannot fit packet within MAX_COM_PACKET_BUFFER_SIZE bytes");
            rowPacket.setPacketSize(0);
            return;
        }

        // The cast keeps 8 bits, so 128 is sent as 0x80.
        buf[HDR_OFFSET_PACKET_SIZE] = (byte)buf.length;
        buf[HDR_OFFSET_BACKTRACKING_COUNT] = 0;
        buf[HDR_OFFSET_PACKET_TYPE] = rowPacket.getPacketMetadata().getType();
        buf[HDR_OFFSET_OP_TYPE] = rowPacket.getPacketMetadata().getOperType();
        buf[HDR_OFFSET_FINAL_DESTINATION] = rowPacket.getPacketMetadata().getTarget();

        // Four big-endian bytes fill offsets 6 to 9, right up to the payload start.
        System.arraycopy(getTimestamp(), 0, buf, HDR_OFFSET_TIMESTAMP, 4);

        // Copy payload
        System.arraycopy(rowPacket.getPayload(), 0, buf, PAYLOAD_OFFSET, rowPacket.getDataLength());

        // Calculate checksum
        buf[HDR_OFFSET_CHECKSUM] = CalcChecksum(buf, 1, buf.length - 1);

        // The checksum was written last because it covers bytes 1 to the end. Any header change
        // after this point needs it recomputed. The copy goes into the fixed 256-byte buffer, so
        // bytes past the packet keep their earlier contents.
        rowPacket.setBuffer(buf);
    }

    /*************************************************************************************//**
     * @brief Prepares packet buffer and repacks it as a pass-forward packet
     ****************************************************************************************/
    public void repackByForward()
    {
        // Prepare packet data
        rowPacket.setHeader(STD_PACK_HEADER);
        // Builds the same image as preparePacket, then wraps it as a pass-forward packet. Packets
        // over 128 bytes return before any wrapping, with their size cleared to 0.
        rowPacket.setPacketSize(rowPacket.getDataLength() + PAYLOAD_OFFSET);

        // Copy payload and standard data
        byte buf[] = new byte[rowPacket.getPacketSize()];

        if(buf.length > MAX_COM_PACKET_BUFFER_SIZE)
        {
            Log.d("ProtocolPacket", "Cannot fit packet within MAX_COM_PACKET_BUFFER_SIZE bytes");
            rowPacket.setPacketSize(0);
            return;
        }

        buf[HDR_OFFSET_PACKET_SIZE] = (byte)buf.length;
        buf[HDR_OFFSET_BACKTRACKING_COUNT] = 0;
        buf[HDR_OFFSET_PACKET_TYPE] = rowPacket.getPacketMetadata().getType();
        buf[HDR_OFFSET_OP_TYPE] = rowPacket.getPacketMetadata().getOperType();
        buf[HDR_OFFSET_FINAL_DESTINATION] = rowPacket.getPacketMetadata().getTarget();

        System.arraycopy(getTimestamp(), 0, buf, HDR_OFFSET_TIMESTAMP, 4);

        // Copy payload
        System.arraycopy(rowPacket.getPayload(), 0, buf, PAYLOAD_OFFSET, rowPacket.getDataLength());

        // Calculate checksum
        rowPacket.setBuffer(buf);

        // The inner packet keeps its CRC in byte 0, over bytes 1 to the end, as preparePacket
        // writes it.
        byte checksum = CalcChecksum(rowPacket.getBuffer(), 1, rowPacket.getPacketSize() - 1);
        rowPacket.setElement(HDR_OFFSET_CHECKSUM, checksum);

        // Moves the whole inner packet, including its CRC, 9 bytes toward the end so it becomes
        // the payload of the outer packet.
        repackPackage();

        // Byte 3 becomes 23, the PASS_FORWARD ordinal, and the op type is cleared.
        rowPacket.setElement(3, (byte) STD_TYPE.STD_TYPE_PASS_FORWARD.ordinal());
        rowPacket.setElement(4, (byte) 0);

        // Byte 6 receives getPriorityTTL() after the TTL is set to 5.
        rowPacket.getPacketMetadata().setTimeToLeave((byte) 5);
        rowPacket.setElement(6, rowPacket.getPacketMetadata().getPriorityTTL());
        // Recomputed because bytes 3, 4 and 6 changed after the first CRC. The lengths now come
        // from the outer packet.
        checksum = (byte) crcCalc(rowPacket.getBuffer(), (rowPacket.getDataLength() + STD_PACK_SPECIAL_LEN));
        rowPacket.setElement(rowPacket.getPacketSize()-1, checksum);
    }



    /**
     * Turns the current image into the payload of an outer packet. Afterwards dataLength is the
     * old size and packetSize is the old size + 10.
     */
    private void repackPackage()
    {
        rowPacket.setHeader(STD_PACK_HEADER);
        rowPacket.setPacketSize((rowPacket.getDataLength() + PAYLOAD_OFFSET));
        // Shift the whole packet towards the end of the buffer, copying from the back
        int srcOffset = rowPacket.getPacketSize()+STD_PACK_SPECIAL_LEN-1;
        // srcOffset is the write index and destOffset the read index. Bytes 0 to size-1 move to 9
        // to size+8.
        int destOffset = rowPacket.getPacketSize()-1;
        int payloadLen = rowPacket.getPacketSize();


        // The ranges overlap, so the copy runs from the back. A forward copy would overwrite bytes
        // before they were moved.
        for(int j = 0; j < payloadLen; j++)
        {
            rowPacket.setElement(srcOffset--, rowPacket.getBuffer(destOffset--));
        }
        // Written after the shift, so the inner packet's own byte 7 is kept. Overwritten again
        // below once the sizes are updated.
        rowPacket.setElement(7, (byte)rowPacket.getPacketSize());

        // Old size 30 gives dataLength 30 and size 40, with bytes 7 and 8 holding 40 and 30. Byte
        // 39 is left for the CRC. The 128 limit keeps the result within 138 bytes of the 256-byte
        // buffer.
        rowPacket.setDataLength(payloadLen);
        rowPacket.setPacketSize(payloadLen + PAYLOAD_OFFSET);
        rowPacket.setElement(7, (byte) rowPacket.getPacketSize());
        rowPacket.setElement(8, (byte) rowPacket.getDataLength());

    }


    /**
     * Same shift-then-test loop with 0x07 as crcCalc, but starts at offset. preparePacket and
     * repackByForward use it to skip byte 0, where the result is stored.
     */
    private byte CalcChecksum(byte[] buf, int offset, int len)
    {
        int i, j;
        byte retval = 0;

        for( i = 0; i < len; i++ )
        {
            retval ^= buf[offset + i];

            for( j = 0; j < 8; j++ )
            {
                retval <<= 1;

                if( ( retval & 0x80 ) > 0 )
                {
                    retval ^= 0x07;
                }
            }
        }

        return(retval);
    }

    private byte[] getTimestamp()
    {
        // Timestamp.valueOf reads the reference moment in the default time zone, so the count
        // depends on the device zone.
        Timestamp stamp = Timestamp.valueOf("2000-01-01 00:00:00.0");
        Date date = new Date();

        long diff = date.getTime() - stamp.getTime();

        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);

        ByteBuffer b = ByteBuffer.allocate(4);
        // Elapsed seconds are cut to a signed int, which holds up to 2^31 - 1 seconds, roughly 68
        // years. ByteBuffer writes it big-endian.
        b.putInt((int)seconds);

        return(b.array());
    }
}
