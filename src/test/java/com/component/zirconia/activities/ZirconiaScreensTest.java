/*
 * Drives the Zirconia unit's screens against the simulated master. Each test opens the stored unit
 * through ModeActivity to its home screen, then the device overview, a device's details or the
 * settings. It checks what the master recorded (its clock, device fields and sent packets) along
 * with the views and the devices saved in the app's database. A fresh master is installed before
 * every test, and mScreens keeps the stack of open screens, so next() must be called for each
 * screen the app starts, in the order they start.
 */
package com.component.zirconia.activities;

import static com.component.zirconia.activities.ZirconiaScreens.idleUntil;
import static com.component.zirconia.activities.ZirconiaScreens.row;
import static com.component.zirconia.activities.ZirconiaScreens.swipe;
import static com.component.zirconia.activities.ZirconiaScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.component.svara.FreshApp;
import com.component.svara.activities.calima.ModeActivity;
import com.component.zirconia.R;
import com.component.zirconia.utils.ZirconiaDatabaseStorage;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.utils.dialogs.ChangeDeviceNameDialog;
import com.selvitia.wrapper.acdeviceconnection.sim.SimZirconiaMaster;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;
import com.selvitia.wrapper.activity.DeviceListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TimeZone;

/**
 * The Zirconia unit's screens, opened as the device list opens a stored unit (ModeActivity with
 * its "id"), talking to the simulated master.
 */
@RunWith(RobolectricTestRunner.class)
public class ZirconiaScreensTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    private SimZirconiaMaster mMaster;
    /**
     * Uses ZirconiaScreens' own wait, built on SimulatedFans.idleUntil, not a local one.
     */
    private final ZirconiaScreens mScreens = new ZirconiaScreens();

    @Before
    public void installMaster() {
        SimulatedFans.install(SimulatedFans.Family.ZIRCONIA);
        mMaster = SimulatedFans.zirconia();
    }

    private boolean sent(int type, int lastByte) {
        // The type is byte 3 read unsigned, but the last byte is compared as a signed byte, so
        // lastByte has to lie in -128..127. sent(60, 1) holds once any recorded packet has type 60
        // and ends in 1.
        return mMaster.packets().stream().anyMatch(p -> (p[3] & 0xFF) == type && p[p.length - 1] == lastByte);
    }

    /** The overview opened from the home screen, filled from the master. */
    private DeviceViewActivity openOverview() {
        row(mScreens.openHome(), R.id.home_option_list, 1).performClick();
        DeviceViewActivity overview = mScreens.next(DeviceViewActivity.class);
        RecyclerView slaves = overview.findViewById(R.id.option_select_recyclerView);
        // The master has its own view, so the slave list is complete with one row fewer than the
        // master's devices. With the master and device 2, that is one row.
        idleUntil(() -> slaves.getAdapter().getItemCount() == mMaster.devices.size() - 1);
        return overview;
    }

    /** Swipes the first slave away and confirms both dialogs. */
    private static void deleteFirstSlave(RecyclerView slaves) {
        swipe(slaves, slaves.getChildAt(0));
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        // Both confirmations take the latest dialog, so the second click reaches the dialog that
        // the first click opened.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
    }

    /** Enters the name in the details' rename dialog and confirms it. */
    private static void rename(DeviceInfoActivity details, String name) {
        // Idling first lets the pending fragment transaction run, so the rename dialog fragment
        // can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag(ChangeDeviceNameDialog.TAG);
        // This is the appcompat AlertDialog; the framework's BUTTON_POSITIVE still works because
        // both classes use DialogInterface's button constants.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) fragment.getDialog();
        ((EditText) dialog.findViewById(com.selvitia.utils.R.id.device_name_edit_text)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void clickDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Runs the work the click queued on the main looper before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedUnitOpensOnItsHomeScreenWithTheMasterClockSet() {
        long local = System.currentTimeMillis();
        ZirconiaSelectViewActivity home = mScreens.openHome();

        // The master clock is kept in local seconds: UTC milliseconds plus the zone offset,
        // divided by 1000. In a zone one hour ahead, the offset adds 3600 s. The 10 s margin
        // covers the time the home screen takes to open.
        long expected = (local + TimeZone.getDefault().getOffset(local)) / 1000;
        assertTrue(Math.abs(mMaster.systemTime - expected) < 10);
        assertEquals(1, SharedPreferencesManager.getInstance().getMasterFWVersion());
        assertEquals("House", home.mToolbar.getTitle().toString());
        assertEquals("Devices", text(row(home, R.id.home_option_list, 1), R.id.option_name));
    }

    @Test
    public void masterClockThatIsMinutesOffWithinTheHourIsSet() {
        long local = System.currentTimeMillis();
        long expected = (local + TimeZone.getDefault().getOffset(local)) / 1000;
        // Moves the master 20 minutes while keeping its hour: a minute below 30 moves forward (10
        // becomes 30), any other moves back (45 becomes 25).
        mMaster.systemTime = (int) (expected + (expected / 60 % 60 < 30 ? 20 * 60 : -20 * 60));
        mScreens.openHome();

        // openHome's own wait passes at once here because the master clock is already nonzero, so
        // the test waits for the correction itself.
        idleUntil(() -> Math.abs(mMaster.systemTime - expected) < 10);
    }

    @Test
    public void overviewListsTheMastersDevicesWithTheirValues() {
        DeviceViewActivity overview = openOverview();

        View master = overview.findViewById(R.id.master_device_view);
        assertEquals("Master", text(master, R.id.device_name));
        assertEquals("21.5°C", text(master, R.id.device_temperature));
        assertEquals("Kitchen fan", text(row(overview, R.id.option_select_recyclerView, 0), R.id.device_name));
        // The read also saves the devices: the master and its one slave make two entries.
        assertEquals(2, ZirconiaDatabaseStorage.getInstance(overview).readAddedDevices().size());
    }

    @Test
    public void pullToRefreshReadsTheDevicesAgain() throws Exception {
        DeviceViewActivity overview = openOverview();
        mMaster.device(2).name = "Hall fan";
        // The slave renamed on the master and the newly added device must both appear only after
        // the refresh below.
        mMaster.addDevice(3, 4, 2, "Hall sensor");

        SwipeRefreshLayout swipe = overview.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // on it replaces the pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        RecyclerView slaves = overview.findViewById(R.id.option_select_recyclerView);
        idleUntil(() -> slaves.getAdapter().getItemCount() == 2);
        assertEquals("Hall fan", text(row(overview, R.id.option_select_recyclerView, 0), R.id.device_name));
        // Stored index 2 holds the added sensor, after the master and the fan.
        assertEquals("Hall sensor", ZirconiaDatabaseStorage.getInstance(overview).readAddedDevices().get(2).getDeviceName());
    }

    @Test
    public void masterWithNoDevicesEndsTheRead() {
        // Empties the whole list, the master's own entry included, so the read gets no devices at
        // all.
        mMaster.devices.clear();
        row(mScreens.openHome(), R.id.home_option_list, 1).performClick();
        DeviceViewActivity overview = mScreens.next(DeviceViewActivity.class);

        // A read that never ends keeps the dialog up (idleUntil gives up after 20 s).
        idleUntil(() -> overview.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment") == null);
    }

    @Test
    public void swipedSlaveIsDeletedAfterBothConfirmations() {
        DeviceViewActivity overview = openOverview();
        RecyclerView slaves = overview.findViewById(R.id.option_select_recyclerView);

        deleteFirstSlave(slaves);
        // Waits for both the master losing device 2 and the list emptying, then expects the saved
        // devices to drop from two to one.
        idleUntil(() -> mMaster.device(2) == null && slaves.getAdapter().getItemCount() == 0);
        assertEquals(1, ZirconiaDatabaseStorage.getInstance(overview).readAddedDevices().size());
    }

    @Test
    public void searchIconMakesTheDeviceIdentifyItselfUntilCancelled() {
        DeviceViewActivity overview = openOverview();
        row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_search).performClick();

        // A type-60 packet ending in 1 goes out when the icon is tapped, and one ending in 0 once
        // the dialog is confirmed.
        idleUntil(() -> sent(60, 1));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> sent(60, 0));
    }

    @Test
    public void zoneChosenForADeviceMovesItOnTheMaster() {
        DeviceViewActivity overview = openOverview();
        Spinner zone = row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_zone);

        // Spinner position 1 is expected to put device 2 in zone 2.
        zone.setSelection(1);
        idleUntil(() -> mMaster.device(2).zone == 2);
    }

    @Test
    public void deviceDetailsRenameTheDeviceOnTheMaster() {
        DeviceViewActivity overview = openOverview();
        row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_item_row).performClick();
        DeviceInfoActivity details = mScreens.next(DeviceInfoActivity.class);
        // Row 1 of the details list carries the device name.
        assertEquals("Name: Kitchen fan", text(row(details, R.id.option_select_recyclerView, 1), R.id.text_item));

        details.findViewById(R.id.device_info_rename).performClick();
        rename(details, "Hall fan");

        idleUntil(() -> "Hall fan".equals(mMaster.device(2).name));
        // Stored entry 1 is the renamed fan, after the master at entry 0.
        assertEquals("Hall fan", ZirconiaDatabaseStorage.getInstance(details).readAddedDevices().get(1).getDeviceName());
    }

    @Test
    public void fanPolarityIsTurnedRoundOnTheMaster() {
        DeviceViewActivity overview = openOverview();
        row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_item_row).performClick();
        DeviceInfoActivity details = mScreens.next(DeviceInfoActivity.class);

        details.findViewById(R.id.device_info_polarity).performClick();
        // The click must set device 2's polarity to 1 on the master, and the row label must
        // follow.
        idleUntil(() -> mMaster.device(2).polarity == 1);
        assertEquals("Fan polarity: Reversed", ((TextView) details.findViewById(R.id.device_info_polarity)).getText().toString());
    }

    @Test
    public void settingsHardResetIsSentAfterConfirmation() {
        SettingsActivity settings = mScreens.openSettings();
        row(settings, R.id.option_select_recyclerView, 5).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Hard reset is settings row 5 and restore defaults is row 6. Each needs the confirmation,
        // after which a packet of type 61 or 62 goes out and the app's last link is closed.
        idleUntil(() -> mMaster.packets().stream().anyMatch(p -> (p[3] & 0xFF) == 61) && linkClosed());
    }

    @Test
    public void settingsRestoreDefaultsIsSentAfterConfirmation() {
        SettingsActivity settings = mScreens.openSettings();
        row(settings, R.id.option_select_recyclerView, 6).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> mMaster.packets().stream().anyMatch(p -> (p[3] & 0xFF) == 62) && linkClosed());
    }

    @Test
    public void identifyDialogRenameOpensTheDetailsWithTheRenameDialog() {
        DeviceViewActivity overview = openOverview();
        row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_search).performClick();
        idleUntil(() -> sent(60, 1));

        // The identify dialog's negative button opens the details instead of only closing, and the
        // packet ending in 0 still goes out.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        DeviceInfoActivity details = mScreens.next(DeviceInfoActivity.class);
        idleUntil(() -> sent(60, 0));
        assertNotNull(details.getSupportFragmentManager().findFragmentByTag(ChangeDeviceNameDialog.TAG));
        assertEquals("Kitchen fan", details.mToolbar.getTitle().toString());
    }

    @Test
    public void identifyRenameAfterADeleteRenamesThatDevice() {
        // With a second device at address 3, deleting device 2 leaves device 3 alone at row 0, so
        // the rename must reach device 3.
        mMaster.addDevice(3, 2, 1, "Hall fan");
        DeviceViewActivity overview = openOverview();
        RecyclerView slaves = overview.findViewById(R.id.option_select_recyclerView);
        deleteFirstSlave(slaves);
        idleUntil(() -> slaves.getAdapter().getItemCount() == 1);

        row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_search).performClick();
        idleUntil(() -> sent(60, 1));
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        rename(mScreens.next(DeviceInfoActivity.class), "Porch fan");
        idleUntil(() -> "Porch fan".equals(mMaster.device(3).name));
    }

    @Test
    public void tapAfterADeleteOpensThatDevice() {
        mMaster.addDevice(3, 2, 1, "Hall fan");
        DeviceViewActivity overview = openOverview();
        RecyclerView slaves = overview.findViewById(R.id.option_select_recyclerView);
        // The list shows one row at a time: the second device is looked at, then the first again.
        row(slaves, 1);
        row(slaves, 0);
        // Both rows have been bound before the delete, so the tap that follows shows which device
        // row 0 now opens.
        deleteFirstSlave(slaves);
        idleUntil(() -> slaves.getAdapter().getItemCount() == 1);

        row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_item_row).performClick();
        assertEquals("Hall fan", mScreens.next(DeviceInfoActivity.class).mToolbar.getTitle().toString());
    }

    @Test
    public void weakDeviceOffersTheRepeaterSearch() {
        // The master at 2000000 and device 2 at -90 are the conditions this test sets up for the
        // repeater button.
        mMaster.devices.get(0).firmware = 2000000;
        mMaster.device(2).signal = -90;
        DeviceViewActivity overview = openOverview();

        row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_find_repeater).performClick();
        // Only the started intent is checked, so the search screen is never built and mScreens
        // stays as it was.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RadioPerformanceActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getIntExtra("SearchDeviceAddr", 0));
    }

    @Test
    public void masterNoLongerAnsweringEndsOnTheDeviceList() throws Exception {
        DeviceViewActivity overview = openOverview();
        // Silencing before the refresh leaves the next read unanswered.
        mMaster.silence(SimZirconiaMaster.PROTOCOL);
        SwipeRefreshLayout swipe = overview.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        // The wait here uses SimulatedFans.runClockUntil, and its result is asserted so a timeout
        // fails the test.
        assertTrue(SimulatedFans.runClockUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(overview.getString(R.string.connection_was_lost),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Confirming the dialog must finish the overview and start the device list.
        assertTrue(overview.isFinishing());
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheHomeScreenDisconnects() {
        mScreens.openHome().onBackPressed();
        // Pressing back on the home screen alone has to close the link; no screen above it was
        // opened.
        idleUntil(ZirconiaScreensTest::linkClosed);
    }

    /** The app's last link to the master is closed. */
    private static boolean linkClosed() {
        // The shadow device keeps each link the app opened to the master's address; only the last
        // of them has to be closed.
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SimulatedFans.ZIRCONIA_ADDRESS)).getBluetoothGatts();
        return shadowOf(gatts.get(gatts.size() - 1)).isClosed();
    }
}
