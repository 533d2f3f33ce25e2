/*
 * Exercises the network unit against a NetworkUnit served on loopback. Before each test a fresh
 * unit is started and the mdsdp.port system property is pointed at its port; after each test the
 * property is cleared and the unit is closed. The tests check four things: DeviceListActivity
 * marks a stored device Available; connectToSvaraOrCalima, given the unit's name as the serial,
 * yields a DeviceInfo with the unit's id, host, TLS port and name; a MagnaDevice session reads,
 * programs and reads and writes config; and connecting fails with IOException on a wrong pin or a
 * closed unit.
 */
package com.selvitia.wrapper.acdeviceconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.component.svara.FreshApp;
import com.component.svara.api.BluetoothDevice;
import com.component.svara.api.BluetoothDeviceApiAdapter;
import com.component.svara.api.DeviceSearchCallback;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.module.business.models.SvaraDevice;
import com.selvitia.wrapper.R;
import com.selvitia.wrapper.acdeviceconnection.device.DeviceInfo;
import com.selvitia.wrapper.acdeviceconnection.device.MagnaDevice;
import com.selvitia.wrapper.acdeviceconnection.sim.NetworkUnit;
import com.selvitia.wrapper.activity.DeviceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import rx.Observable;
import rx.observers.TestSubscriber;

/**
 * The network unit's jobs against the stand-in on loopback: found by the device list's scan and
 * by its name as the serial, and a TLS-PSK session that reads, programs and configures it.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUnitTest {
    /**
     * NAME is given to the unit as its name, and the serial test searches with it as the serial.
     */
    private static final String NAME = "va:ka:00:1a:2b";
    private static final String MAC = "00:1a:2b:3c:4d:5e";
    /**
     * The unit and every good session share this pin; a session with any other pin is refused.
     */
    private static final String PIN = "4711";

    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    private final Context mContext = RuntimeEnvironment.getApplication();
    private NetworkUnit mUnit;

    @Before
    public void startUnit() throws IOException {
        mUnit = new NetworkUnit(0, NAME, "Kitchen", MAC, PIN);
        // Whatever reads mdsdp.port is sent to this unit's port; stopUnit clears the property so
        // it does not carry into other tests.
        System.setProperty("mdsdp.port", String.valueOf(mUnit.getMdsdpPort()));
    }

    @After
    public void stopUnit() throws IOException {
        System.clearProperty("mdsdp.port");
        mUnit.close();
    }

    @Test
    public void deviceListScanShowsUnitAvailable() {
        SvaraDevice added = new SvaraDevice();
        // The stored id uses the same derivation from the unit's UUID that the serial test expects
        // from DeviceInfo.getId().
        added.setDeviceId(UUID.nameUUIDFromBytes(mUnit.getUuid()).toString());
        added.setName("Kinetic");
        added.generateId(added);
        SvaraDatabaseStorage.getInstance(mContext).writeAddedDevice(added);

        ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class).setup();
        TextView status = list.get().findViewById(R.id.device_select_item_status);
        // Polls for up to 10 seconds until the row's status text reads Available.
        assertTrue(within(10, () -> "Available".equals(status.getText().toString())));
        list.pause();
    }

    @Test
    public void serialWithUnitNameFindsUnit() throws Exception {
        AtomicReference<BluetoothDevice> found = new AtomicReference<>();
        BluetoothDeviceApiAdapter.getInstance(mContext).connectToSvaraOrCalima(NAME, new DeviceSearchCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                found.set(device);
            }

            @Override
            public void onDeviceNotFound() {
            }
        });

        assertTrue(within(10, () -> found.get() != null));
        DeviceInfo info = found.get().getDeviceInfo();
        assertEquals(UUID.nameUUIDFromBytes(mUnit.getUuid()).toString(), info.getId());
        // The unit is reached at the loopback host on its TLS port.
        assertEquals(InetAddress.getLoopbackAddress().getHostAddress(), info.getHost());
        assertEquals(mUnit.getTlsPort(), info.getPort());
        assertEquals("Kitchen", info.getDisplayName());
    }

    @Test
    public void sessionReadsProgramsAndConfiguresUnit() {
        mUnit.getParams().put("ee_afmax", 120);
        mUnit.getConfig().put("dname", "Kitchen");
        MagnaDevice device = session(PIN);
        await(device.connect());

        await(device.updateParams());
        // The integer 120 set on the unit reads back as a Double.
        assertEquals(120.0, device.getParam("ee_afmax", Double.class), 0);

        device.setParam("ee_afmax", 90);
        await(device.programParams());
        // The unit now holds the integer 90 that the session programmed.
        assertEquals(90, mUnit.getParams().get("ee_afmax"));
        // the unit's broadcast of the change reaches the device's values
        assertTrue(within(5, () -> Double.valueOf(90).equals(device.getParam("ee_afmax"))));

        assertEquals("Kitchen", await(device.readConfig("dname")));
        await(device.writeConfig("dname", "Hall"));
        assertEquals("Hall", mUnit.getConfig().get("dname"));
    }

    @Test
    public void sessionFailsOnRefusedKeyOrNoAnswer() throws IOException {
        // A wrong pin fails the connect while the unit is still up.
        assertConnectFails(session("0000"));

        // The unit is closed only after the wrong-pin check, so the first failure comes from the
        // refused key and the second from the unit that no longer answers.
        mUnit.close();
        assertConnectFails(session(PIN));
    }

    /**
     * Each session targets the loopback host and the unit's TLS port, with the shared MAC and the
     * pin under test.
     */
    private MagnaDevice session(String pin) {
        return new MagnaDevice(mContext, "unit", InetAddress.getLoopbackAddress().getHostAddress(),
                mUnit.getTlsPort(), MAC, pin);
    }

    private static void assertConnectFails(MagnaDevice device) {
        TestSubscriber<Void> subscriber = new TestSubscriber<>();
        device.connect().subscribe(subscriber);
        // Waits at most 10 seconds; if no terminal event came, assertError then fails the test.
        subscriber.awaitTerminalEvent(10, TimeUnit.SECONDS);
        subscriber.assertError(IOException.class);
    }

    private static <T> T await(Observable<T> observable) {
        // Blocks for the first item and fails after 20 seconds; first() also fails if the
        // observable completes with no item.
        return observable.timeout(20, TimeUnit.SECONDS).toBlocking().first();
    }

    /** Runs the main looper (its clock with the real one) until the condition holds or the seconds pass. */
    private static boolean within(int seconds, BooleanSupplier condition) {
        // For example, within(10, ...) allows 10000 ms of wall time; each round advances the
        // looper clock 20 ms and sleeps 20 ms, so there are at most about 500 rounds.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so one met in the last round still
        // counts.
        return condition.getAsBoolean();
    }
}
