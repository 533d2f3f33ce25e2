/*
 * Opens ModeActivity for a stored fan the way the device list does and checks where it goes next.
 * Each test installs simulated fans, stores one fan through MultiModeTest.storeFan and calls
 * openModeScreen. That helper runs the navigation handler on a live DeviceListActivity and builds
 * ModeActivity from the Intent the handler starts. The tests then wait on the simulated fan, its
 * Bluetooth GATT shadow or the latest alert dialog, and MultiModeTest's cleanup runs after each
 * test.
 */
package com.component.svara.activities.calima;

import static com.component.svara.activities.calima.MultiModeTest.click;
import static com.component.svara.activities.calima.MultiModeTest.next;
import static com.component.svara.activities.calima.MultiModeTest.open;
import static com.component.svara.activities.calima.MultiModeTest.storeFan;
import static com.component.svara.activities.calima.MultiModeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.component.svara.FreshApp;
import com.component.svara.R;
import com.component.svara.SvaraNavigationHandler;
import com.selvitia.module.business.models.SvaraDevice;
import com.selvitia.wrapper.acdeviceconnection.sim.SimFan;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;
import com.selvitia.wrapper.activity.DeviceListActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * ModeActivity opening a stored fan as the device list asks for it: the session per family, the
 * screen per mode, and the ways the connection can fail.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeActivityTest {
    /**
     * The stored Pulsar's pin is the simulated Calima's serial read as a number; parseInt throws
     * if that serial is not all digits.
     */
    private static final int CALIMA_PIN = Integer.parseInt(SimulatedFans.CALIMA_SERIAL);

    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    @After
    public void closeScreens() {
        // Runs MultiModeTest's after-test cleanup on a new instance, so this class shares it
        // without extending that class.
        new MultiModeTest().closeScreens();
    }

    /** ModeActivity started for the stored fan the way a tap in the device list starts it. */
    private static ModeActivity openModeScreen(SvaraDevice stored) {
        DeviceListActivity list = open(DeviceListActivity.class, new Intent());
        // Discards the Intent next() yields at this point, so that the next() below returns the
        // one started by handleOpenDeviceEvent.
        next();
        new SvaraNavigationHandler().handleOpenDeviceEvent(list, stored);
        return open(ModeActivity.class, next());
    }

    private static String dialogMessage() {
        // Tests call this only after waiting for an alert dialog to exist.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void waitForLink(SimFan fan) {
        // The link counts as up once the app has made exactly one write to the clock
        // characteristic. The 300 ms of wall-clock time after that are waited out through the same
        // waitFor, before the test drops the link or leaves.
        waitFor(() -> fan.writes(SimulatedFans.CALIMA_CLOCK).size() == 1);
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    private static BluetoothGatt gattOf(SimFan fan) {
        // get(0) needs a GATT to exist already; its one caller runs waitForLink first.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(fan.getAddress())).getBluetoothGatts().get(0);
    }

    @Test
    public void eachFamilyAndModeOpensItsScreenWithTheStoredUnit() {
        SimulatedFans.install();
        // Mode 4 sends the stored Pulsar to the heat distribution screen; only the simulated
        // Calima is given a mode here.
        SimulatedFans.calima().set(SimulatedFans.CALIMA_MODE, 4);
        String[][] expected = {
                {"Pulsar", SimulatedFans.CALIMA_ADDRESS, "HeatDistributionActivity"},
                {"Aviant", SimulatedFans.SKY_ADDRESS, "SkyModeActivity"},
                {"Pax Momento", SimulatedFans.MOMENTO_ADDRESS, "MomentoHeatActivity"},
                {"Easy Connect e16", SimulatedFans.ZIRCONIA_ADDRESS, "ZirconiaSelectViewActivity"},
        };
        for (String[] fan : expected) {
            // The Pulsar is stored with the Calima serial as its pin; every other family uses the
            // shared stored pin.
            int pin = fan[0].equals("Pulsar") ? CALIMA_PIN : SimulatedFans.STORED_PIN;
            // Each fan is stored with unit 2, and the started screen must carry that value as its
            // "unit" extra.
            ModeActivity mode = openModeScreen(storeFan(fan[0], fan[1], pin, 2));
            waitFor(() -> shadowOf(mode).peekNextStartedActivity() != null);
            Intent screen = next();
            // Compared by the simple name after the last dot, so the package of each screen does
            // not matter.
            assertTrue(screen.getComponent().getClassName().endsWith("." + fan[2]));
            assertEquals(2, screen.getIntExtra("unit", -1));
        }
    }

    @Test
    public void fanOutOfRangeIsNotFoundAndTryAgainOpensItOnceInRange() {
        // Only the Sky family is installed, so nothing answers at the stored Calima address.
        SimulatedFans.install(SimulatedFans.Family.SKY);
        ModeActivity mode = openModeScreen(storeFan("Pulsar", SimulatedFans.CALIMA_ADDRESS, CALIMA_PIN, 0));
        // A GATT for the Calima address shows that ModeActivity has started trying to connect
        // before time is moved on.
        waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SimulatedFans.CALIMA_ADDRESS))
                .getBluetoothGatts().isEmpty());
        // Moves the main looper's clock 11 s on without real waiting; the not-found dialog is
        // expected after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(mode.getString(R.string.device_not_found_message), dialogMessage());

        // The Calima is installed before Try again is pressed, so the retry finds it and opens the
        // multi-mode screen.
        SimulatedFans.install(SimulatedFans.Family.CALIMA);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> shadowOf(mode).peekNextStartedActivity() != null);
        assertEquals(MultiModeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void linkLostWhileReadingTheFanShowsConnectionLostAndLeaves() {
        SimulatedFans.install(SimulatedFans.Family.CALIMA);
        // With the mode characteristic silenced, ModeActivity cannot finish reading the fan, so
        // the link drops mid-read before any mode screen is started.
        SimulatedFans.calima().silence(SimulatedFans.CALIMA_MODE);
        ModeActivity mode = openModeScreen(storeFan("Pulsar", SimulatedFans.CALIMA_ADDRESS, CALIMA_PIN, 0));
        waitForLink(SimulatedFans.calima());
        SimulatedFans.dropLink(SimulatedFans.calima());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(mode.getString(R.string.connection_was_lost), dialogMessage());
        // Confirming the connection-lost dialog must finish ModeActivity.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(mode.isFinishing());
    }

    @Test
    public void leavingTheModeScreenDisconnects() {
        SimulatedFans.install(SimulatedFans.Family.CALIMA);
        SimulatedFans.calima().silence(SimulatedFans.CALIMA_MODE);
        ModeActivity mode = openModeScreen(storeFan("Pulsar", SimulatedFans.CALIMA_ADDRESS, CALIMA_PIN, 0));
        waitForLink(SimulatedFans.calima());
        // Back before the read completes must close the GATT as well as finish the screen.
        mode.onBackPressed();
        waitFor(() -> shadowOf(gattOf(SimulatedFans.calima())).isClosed());
        assertTrue(mode.isFinishing());
    }
}
