/*
 * Drives the unit's firmware screens against the simulated master, checking both the views and
 * what the master recorded: device versions, stored images and sent packets. Each test opens the
 * stored unit's home and goes through settings to the firmware list, then uploads, applies or
 * works the debug panel. The master is installed fresh before every test with its own device at
 * version 2000000. Every wait, including those inside ZirconiaScreens, goes through idleUntil
 * here, which steps the main clock while the test thread sleeps briefly between steps.
 */
package com.component.zirconia.activities;

import static com.component.zirconia.activities.ZirconiaScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.component.svara.FreshApp;
import com.component.zirconia.R;
import com.selvitia.wrapper.acdeviceconnection.sim.SimZirconiaMaster;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The unit's firmware screens, reached from its settings with the simulated master: the device
 * list with versions and update states, the upload of the images from the app's assets, apply,
 * and the debug panel.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    private SimZirconiaMaster mMaster;
    /**
     * Built with this class's idleUntil, so the waits inside next() and openHome() also get the
     * two-minute limit and the short sleep per step, rather than ZirconiaScreens' own wait.
     */
    private final ZirconiaScreens mScreens = new ZirconiaScreens(FirmwareTest::idleUntil);

    @Before
    public void putTheMasterInRange() {
        SimulatedFans.install(SimulatedFans.Family.ZIRCONIA);
        mMaster = SimulatedFans.zirconia();
        // Version 2000000 shows as 2.0.0 with Update available. A test that needs a device already
        // current sets it itself, as 1002000 for device 2, which the list then shows as 1.2.0, Up
        // to date.
        mMaster.device(0).firmware = 2000000;
    }

    /**
     * Lets the master answer while the main clock moves on, 10 ms a step and up to 2 minutes, for
     * the presenters' waits and watchdogs.
     */
    private static void idleUntil(BooleanSupplier condition) {
        // At most 12000 steps of 10 ms, so 120 s of main clock. The 5 ms park gives the master
        // real time to answer between steps, so a full wait also takes a minute or more of wall
        // time.
        for (int step = 0; step < 12000 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            LockSupport.parkNanos(5000000);
        }
        // Checked once more after the loop, so a wait that ran out fails here instead of letting
        // the test carry on.
        assertTrue(condition.getAsBoolean());
    }

    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.fw_device_list);
        // Unlike ZirconiaScreens.row this does not scroll, so it can only wait for a row the list
        // lays out by itself. Both an item count above the position and a bound holder are needed
        // before itemView can be read.
        idleUntil(() -> list.getAdapter().getItemCount() > position && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // idle() runs what the click queued at the current clock time without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The firmware screen, from the stored unit's home and its settings. */
    private FirmwareStatusActivity openFirmware() {
        ZirconiaSelectViewActivity home = mScreens.openHome();
        RecyclerView options = home.findViewById(R.id.home_option_list);
        // Row 3 of the home options leads to settings, and row 4 of the settings leads to the
        // firmware screen. Each is awaited because a holder exists only once the list has laid
        // that row out.
        idleUntil(() -> options.findViewHolderForAdapterPosition(3) != null);
        options.findViewHolderForAdapterPosition(3).itemView.performClick();
        SettingsActivity settings = mScreens.next(SettingsActivity.class);
        RecyclerView settingsOptions = settings.findViewById(R.id.option_select_recyclerView);
        idleUntil(() -> settingsOptions.findViewHolderForAdapterPosition(4) != null);
        settingsOptions.findViewHolderForAdapterPosition(4).itemView.performClick();
        FirmwareStatusActivity firmware = mScreens.next(FirmwareStatusActivity.class);
        // Returning before the update button is enabled would let upload() click a disabled button
        // to no effect.
        idleUntil(() -> firmware.findViewById(R.id.fw_update_button).isEnabled());
        return firmware;
    }

    /** Update on the firmware screen, up to the end of the upload. */
    private FirmwareUpdateStatusActivity upload(FirmwareStatusActivity firmware) {
        click(firmware, R.id.fw_update_button);
        FirmwareUpdateStatusActivity update = mScreens.next(FirmwareUpdateStatusActivity.class);
        // The apply button becoming visible marks the end of the upload; the progress bar and text
        // are read only after that.
        idleUntil(() -> update.findViewById(R.id.fw_update_apply_button).getVisibility() == View.VISIBLE);
        return update;
    }

    private static byte[] asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            // available() is taken as the whole asset size, and the single read must fill it, so a
            // short read fails the test instead of returning a partly empty array.
            byte[] file = new byte[in.available()];
            assertEquals(file.length, in.read(file));
            return file;
        }
    }

    @Test
    public void firmwareListShowsEachDeviceWithItsVersionAndUpdateState() {
        mMaster.device(2).firmware = 1002000;
        FirmwareStatusActivity firmware = openFirmware();

        View master = row(firmware, 0);
        assertEquals("Master", text(master, R.id.fw_device_name));
        assertEquals("2.0.0", text(master, R.id.fw_device_version));
        assertEquals("Update available", text(master, R.id.fw_update_status));
        View fan = row(firmware, 1);
        assertEquals("1.2.0", text(fan, R.id.fw_device_version));
        assertEquals("Up to date", text(fan, R.id.fw_update_status));
        // Nothing has been uploaded yet, so the apply button must still be off.
        assertFalse(firmware.findViewById(R.id.fw_apply_button).isEnabled());
    }

    @Test
    public void updateUploadsEachImageWithProgressAndAppliesThem() throws Exception {
        FirmwareUpdateStatusActivity update = upload(openFirmware());

        assertEquals(100, ((ProgressBar) update.findViewById(R.id.fw_update_progress)).getProgress());
        assertEquals("Firmware uploaded", ((TextView) update.findViewById(R.id.fw_update_text)).getText().toString());
        byte[] master = asset("zirconia_master.bin");
        byte[] fan = asset("zirconia_fan.bin");
        // The master's stored image is compared over its bytes 64 to 263, which is 200 bytes,
        // against the asset past its first 256 bytes. The two ranges have equal length only when
        // the asset is 456 bytes long.
        assertArrayEquals(Arrays.copyOfRange(master, 256, master.length), Arrays.copyOfRange(mMaster.images.get(0), 64, 264));
        assertArrayEquals(Arrays.copyOfRange(fan, 256, fan.length), Arrays.copyOfRange(mMaster.images.get(1), 64, 264));

        click(update, R.id.fw_update_apply_button);
        // Apply ends the update screen; the test waits for it to finish before reading the result
        // code it set.
        idleUntil(update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // After apply the master reports 2001000 and device 2 reports 1002000, although this test
        // never set device 2 beforehand.
        assertEquals(2001000, mMaster.device(0).firmware);
        assertEquals(1002000, mMaster.device(2).firmware);
    }

    @Test
    public void uploadResumesFromTheOffsetTheMasterExpectsAfterALostFragment() throws Exception {
        mMaster.device(2).firmware = 1002000;
        // The master drops body fragment 88. The test then looks for a type-52 packet whose byte
        // at offset 60 (10 + 50) carries that same 88, and still expects the whole image to
        // arrive.
        mMaster.loseBodyFragmentAt = 88;
        upload(openFirmware());

        assertTrue(mMaster.packets().stream().anyMatch(p -> (p[3] & 0xFF) == 52 && p[10 + 50] == 88));
        byte[] master = asset("zirconia_master.bin");
        assertArrayEquals(Arrays.copyOfRange(master, 256, master.length), Arrays.copyOfRange(mMaster.images.get(0), 64, 264));
    }

    @Test
    public void masterThatStopsAnsweringDuringTheUploadEndsIt() {
        FirmwareStatusActivity firmware = openFirmware();
        click(firmware, R.id.fw_update_button);
        FirmwareUpdateStatusActivity update = mScreens.next(FirmwareUpdateStatusActivity.class);
        ProgressBar progress = update.findViewById(R.id.fw_update_progress);
        // The protocol is silenced only once progress is above 2, so the link is lost partway
        // through the upload rather than before it starts.
        idleUntil(() -> progress.getProgress() > 2);
        mMaster.silence(SimZirconiaMaster.PROTOCOL);

        // The lost link shows up as an alert dialog that is showing; only its message is checked.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("The connection to the fan was lost.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void applyOnTheFirmwareScreenInstallsTheUploadedImagesAndRereadsTheDevices() {
        mMaster.device(2).firmware = 1002000;
        FirmwareStatusActivity firmware = openFirmware();
        upload(firmware);
        // Back closes the update screen and resumes the firmware list, which must then offer apply
        // and mark the master as ready.
        mScreens.back();
        idleUntil(() -> firmware.findViewById(R.id.fw_apply_button).isEnabled());
        assertEquals("Ready to apply", text(row(firmware, 0), R.id.fw_update_status));

        click(firmware, R.id.fw_apply_button);
        idleUntil(() -> "Update applied; the devices restart".equals(((TextView) firmware.findViewById(R.id.fw_status_text)).getText().toString()));
        // Moves the main clock 30 s in one step after the status text appears, then waits for the
        // list to show the applied version, 2.1.0 for 2001000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(() -> "2.1.0".equals(text(row(firmware, 0), R.id.fw_device_version)));
        // the master's images are read next: none are left
        idleUntil(() -> mMaster.packets().get(mMaster.packets().size() - 1)[3] == 54);
        // Half a second of wall time is about 100 idleUntil steps, so roughly 1 s of main clock.
        // This lets the reply to the last packet reach the screen before the status and the button
        // are checked.
        long settled = System.nanoTime() + 500000000L;
        idleUntil(() -> System.nanoTime() > settled);
        assertEquals("Up to date", text(row(firmware, 0), R.id.fw_update_status));
        assertFalse(firmware.findViewById(R.id.fw_update_button).isEnabled());
    }

    @Test
    public void debugPanelSendsHeaderBodyReadsStatusAppliesAndReconnects() {
        // The debug panel takes the same steps one click at a time. Each click waits on the text
        // the panel writes, so the next step starts only after the previous one has ended.
        click(openFirmware(), R.id.fw_debug_button);
        FirmwareUpdateStatusActivityDebug debug = mScreens.next(FirmwareUpdateStatusActivityDebug.class);
        TextView status = debug.findViewById(R.id.fw_debug_text);
        TextView info = debug.findViewById(R.id.fw_debug_info);

        click(debug, R.id.fw_debug_header);
        idleUntil(() -> "Header is sent".equals(status.getText().toString()));
        click(debug, R.id.fw_debug_body);
        idleUntil(() -> "Body is sent".equals(status.getText().toString()));
        // After the body, the debug progress bar stands at 95, not 100.
        assertEquals(95, ((ProgressBar) debug.findViewById(R.id.fw_debug_progress)).getProgress());
        click(debug, R.id.fw_debug_status);
        idleUntil(() -> "State 5, error 0, block 200, expected 200".equals(info.getText().toString()));
        click(debug, R.id.fw_debug_apply);
        idleUntil(() -> mMaster.device(0).firmware == 2001000);
        click(debug, R.id.fw_debug_reconnect);
        // After reconnecting, the read state reported in the info text starts again at 0.
        idleUntil(() -> info.getText().toString().startsWith("State 0"));
    }

    @Test
    public void debugPanelSendsTheImageAgainAfterACompletedSend() {
        click(openFirmware(), R.id.fw_debug_button);
        FirmwareUpdateStatusActivityDebug debug = mScreens.next(FirmwareUpdateStatusActivityDebug.class);
        TextView status = debug.findViewById(R.id.fw_debug_text);
        click(debug, R.id.fw_debug_header);
        idleUntil(() -> "Header is sent".equals(status.getText().toString()));
        click(debug, R.id.fw_debug_body);
        idleUntil(() -> "Body is sent".equals(status.getText().toString()));

        // The same two steps, run again after a finished send, must reach Body is sent a second
        // time.
        click(debug, R.id.fw_debug_header);
        idleUntil(() -> "Header is sent".equals(status.getText().toString()));
        click(debug, R.id.fw_debug_body);
        idleUntil(() -> "Body is sent".equals(status.getText().toString()));
    }
}
