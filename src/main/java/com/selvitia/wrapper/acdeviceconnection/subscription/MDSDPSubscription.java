/*
 * Turns raw packets from the connection into MDSDPBroadcast values, keeping only packets that
 * parse and whose masked type equals MSG_ANNOUNCE_V4. Each packet is parsed twice, once in filter
 * and again in map, because the parsed Msg_t is not carried between the two stages.
 */
package com.selvitia.wrapper.acdeviceconnection.subscription;

import com.selvitia.wrapper.acdeviceconnection.utils.MDSDP;

import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;

public class MDSDPSubscription extends BaseSubscription<MDSDPBroadcast> {

    private static final String TAG = "MDSDPSubscription";

    public MDSDPSubscription() {
        super(MDSDPBroadcast.class);
    }

    @Override
    public Observable<MDSDPBroadcast> execute() {

        return getConnection().receive().filter(new Func1<byte[], Boolean>() {
            @Override
            public Boolean call(byte[] bytes) {

                MDSDP.Msg_t msg = new MDSDP.Msg_t();
                boolean result = MDSDP.parseMsg(bytes, msg);


                // The mask keeps the low six type bits, so a header byte of 0x80 (request flag
                // set) still counts as type 0.
                if (result && ((msg.hdr.msgType & MDSDP.MSG_TYPE_MASK) == MDSDP.MSG_ANNOUNCE_V4)) {
                    return true;
                }

                return false;
            }
        }).map(new Func1<byte[], MDSDPBroadcast>() {
            @Override
            public MDSDPBroadcast call(byte[] bytes) {

                MDSDP.Msg_t msg = new MDSDP.Msg_t();
                boolean result = MDSDP.parseMsg(bytes, msg);

                if (result) {
                    MDSDPBroadcast announcement = new MDSDPBroadcast();

                    if ((msg.hdr.msgType & MDSDP.MSG_TYPE_MASK) == MDSDP.MSG_ANNOUNCE_V4) {
                        // nameUUIDFromBytes hashes the 16 raw bytes into a version-3 name-based
                        // UUID, so the result is not those bytes read directly as a UUID.
                        announcement.uuid = UUID.nameUUIDFromBytes(msg.announceV4.uuid);
                        // Decodes with the platform default charset. parseAnnounceV4 has already
                        // limited the byte array to at most 64 bytes.
                        announcement.name = new String(msg.announceV4.dn.s);
                        announcement.displayName = new String(msg.announceV4.ddn.s);

                        announcement.host
                                = msg.announceV4.ip_addr[0] + "."
                                + msg.announceV4.ip_addr[1] + "."
                                + msg.announceV4.ip_addr[2] + "."
                                + msg.announceV4.ip_addr[3];

                        announcement.port = msg.announceV4.ip_port;

                        return announcement;
                    }
                }

                // Not reached for packets that passed the filter, since parsing the same bytes
                // again gives the same result.
                return null;
            }
        });
    }
}
