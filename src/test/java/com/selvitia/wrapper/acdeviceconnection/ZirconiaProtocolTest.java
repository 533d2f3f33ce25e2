/*
 * Drives a ZirconiaDevice, connected before each test to the master that SimulatedFans installs,
 * and checks the raw bytes that master records. The cases are firmware header, body and apply
 * requests, the 20-byte framing of a multi-frame write, the forward repack of a ProtocolPacket,
 * and a read whose reply is spoiled once. Every assertion reads fixed offsets of the recorded
 * packets, so a change to the packet layout shows up here as a wrong byte at a fixed index.
 */
package com.selvitia.wrapper.acdeviceconnection;

import static com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.component.svara.FreshApp;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataConversion;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaFWHeaderRequestWrite;
import com.selvitia.wrapper.acdeviceconnection.sim.SimZirconiaMaster;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZirconiaProtocolTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    private SimZirconiaMaster mMaster;
    private ZirconiaDevice mDevice;

    @Before
    public void connect() {
        SimulatedFans.install(SimulatedFans.Family.ZIRCONIA);
        mMaster = SimulatedFans.zirconia();
        mDevice = new ZirconiaDevice(RuntimeEnvironment.getApplication(), "id", SimulatedFans.ZIRCONIA_ADDRESS, SimulatedFans.STORED_PIN);
        // The connect is awaited, so every test starts on an open session; the exact packet counts
        // asserted below assume that connecting leaves nothing in packets().
        await(mDevice.connect());
    }

    @Test
    public void firmwareHeaderBodyFramesAndApplyReachTheMaster() {
        byte[] chunk = new byte[24];
        Arrays.fill(chunk, (byte) 0x5a);
        await(mDevice.sendHeader(new byte[64]));
        // The 24-byte chunk is split by getBodyPackets with 176 as its third argument; that value
        // comes back as the first of the four bytes in front of the data, {176, 0, 0, 24}, where
        // 24 is the chunk length.
        await(mDevice.sendBody(DataConversion.getBodyPackets(chunk, chunk.length, 176)));
        await(mDevice.applyUpdate());

        // There is one recorded packet per request, in call order: header, body, apply; bytes 3
        // and 1 of each are compared with fixed values.
        List<byte[]> packets = mMaster.packets();
        assertEquals(3, packets.size());
        assertEquals(52, packets.get(0)[3] & 0xFF);
        assertEquals(74, packets.get(0)[1]);
        byte[] body = packets.get(1);
        assertEquals(53, body[3] & 0xFF);
        assertEquals(102, body[1]);
        // In the body packet, bytes 10 to 13 hold 176, 0, 0, 24 and bytes 14 to 37 hold the 24
        // chunk bytes, so the data follows right after those four bytes.
        assertArrayEquals(new byte[]{(byte) 176, 0, 0, 24}, Arrays.copyOfRange(body, 10, 14));
        assertArrayEquals(chunk, Arrays.copyOfRange(body, 14, 38));
        assertEquals(55, packets.get(2)[3] & 0xFF);
    }

    @Test
    public void protocolWriteCompletesAfterEveryFrameIsWritten() {
        // The 64-byte header request is written through the connection directly rather than
        // through sendHeader, so that each emitted frame can be counted.
        byte[] frames = new ZirconiaFWHeaderRequestWrite(new byte[64]).getData();
        int[] written = new int[1];
        boolean[] completed = new boolean[1];
        mDevice.getService().getConnection().writeRequest(frames)
                .subscribe(value -> written[0]++, error -> { }, () -> completed[0] = true);

        assertTrue(SimulatedFans.idleUntil(() -> completed[0]));
        // The count is one onNext per 20-byte frame, so frames.length / 20 writes must happen
        // before completion; the master still sees the header request first.
        assertEquals(frames.length / 20, written[0]);
        assertEquals(52, mMaster.packets().get(0)[3] & 0xFF);
    }

    @Test
    public void forwardRepackKeepsTheInnerPayloadWithItsChecksumInFront() {
        ProtocolPacket packet = new ProtocolPacket();
        byte[] payload = {1, 2, 3, 4, 5};
        packet.setPayload(payload, payload.length);
        packet.repackByForward();

        // the inner packet (10 header bytes and the payload) starts at byte 9 of the outer one
        byte[] outer = packet.getBuffer(packet.getPacketSize());
        assertArrayEquals(payload, Arrays.copyOfRange(outer, 19, 24));
        // Byte 9 holds the checksum of the 14 bytes from 10 to 23, which are the nine inner header
        // bytes after it and the five payload bytes; crcCalc's result is cut to a byte before the
        // comparison.
        assertEquals((byte) packet.crcCalc(Arrays.copyOfRange(outer, 10, 24), 14), outer[9]);
    }

    @Test
    public void replyFrameWithBadCrcIsAskedForAgain() {
        // Only the next poll reply is spoiled; the read still yields 2, and the master records two
        // packets for this single read.
        mMaster.garbleNextPoll();
        assertEquals(2, await(mDevice.readParam(ZirconiaDevice.COMMAND_READ_DEVICE_VIEW_HEADER))[0]);
        assertEquals(2, mMaster.packets().size());
    }
}
