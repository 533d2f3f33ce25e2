package com.component.zirconia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.module.business.models.SvaraDevice;
import com.selvitia.utils.dialogs.ChangeDeviceNameDialog;
import com.selvitia.wrapper.acdeviceconnection.sim.SimZirconiaMaster;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;
import com.selvitia.wrapper.activity.DeviceListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The Zirconia unit's screens, opened as the device list opens a stored unit (ModeActivity with
 * its "id"), talking to the simulated master.
 */
@RunWith(RobolectricTestRunner.class)
public class ZirconiaScreensTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    private SimZirconiaMaster mMaster;

    @Before
    public void installMaster() {
        SimulatedFans.install(SimulatedFans.Family.ZIRCONIA);
        mMaster = SimulatedFans.zirconia();
    }

    /** Lets the master answer and the screens lay out (frames need the clock to move). */
    private static void idleUntil(BooleanSupplier condition) {
        assertTrue(SimulatedFans.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        }));
    }

    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    /** The screen started last, opened over the current one, which pauses as on a phone. */
    private <T extends Activity> T next(Class<T> screen) {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (!mScreens.isEmpty()) {
            mScreens.get(mScreens.size() - 1).pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mScreens.add(controller);
        return controller.get();
    }

    private static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private boolean sent(int type, int lastByte) {
        return mMaster.packets().stream().anyMatch(p -> (p[3] & 0xFF) == type && p[p.length - 1] == lastByte);
    }

    /** The stored unit opened from the device list, up to its home screen with the clock set. */
    private ZirconiaSelectViewActivity openHome() {
        SvaraDevice unit = new SvaraDevice();
        unit.setAddress(SimulatedFans.ZIRCONIA_ADDRESS);
        unit.setDeviceId(SimulatedFans.ZIRCONIA_ADDRESS);
        unit.setName("Easy Connect e16");
        unit.setDisplayName("House");
        unit.setPin(SimulatedFans.STORED_PIN);
        unit.generateId(unit);
        SvaraDatabaseStorage.getInstance(RuntimeEnvironment.getApplication()).writeAddedDevice(unit);

        mScreens.add(Robolectric.buildActivity(ModeActivity.class, new Intent().putExtra("id", unit.getId())).setup());
        ZirconiaSelectViewActivity home = next(ZirconiaSelectViewActivity.class);
        idleUntil(() -> mMaster.systemTime != 0);
        return home;
    }

    /** The overview opened from the home screen, filled from the master. */
    private DeviceViewActivity openOverview() {
        row(openHome(), R.id.home_option_list, 1).performClick();
        DeviceViewActivity overview = next(DeviceViewActivity.class);
        RecyclerView slaves = overview.findViewById(R.id.option_select_recyclerView);
        idleUntil(() -> slaves.getAdapter().getItemCount() == mMaster.devices.size() - 1);
        return overview;
    }

    private static void swipe(RecyclerView recyclerView, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float width = recyclerView.getWidth();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 5 + width * i / 10, y, 0));
        }
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 5 + width, y, 0));
    }

    private static void clickDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedUnitOpensOnItsHomeScreenWithTheMasterClockSet() {
        long local = System.currentTimeMillis();
        ZirconiaSelectViewActivity home = openHome();

        long expected = (local + TimeZone.getDefault().getOffset(local)) / 1000;
        assertTrue(Math.abs(mMaster.systemTime - expected) < 10);
        assertEquals(1, SharedPreferencesManager.getInstance().getMasterFWVersion());
        assertEquals("House", home.mToolbar.getTitle().toString());
        assertEquals("Devices", text(row(home, R.id.home_option_list, 1), R.id.option_name));
    }

    @Test
    public void overviewListsTheMastersDevicesWithTheirValues() {
        DeviceViewActivity overview = openOverview();

        View master = overview.findViewById(R.id.master_device_view);
        assertEquals("Master", text(master, R.id.device_name));
        assertEquals("21.5°C", text(master, R.id.device_temperature));
        assertEquals("Kitchen fan", text(row(overview, R.id.option_select_recyclerView, 0), R.id.device_name));
        assertEquals(2, ZirconiaDatabaseStorage.getInstance(overview).readAddedDevices().size());
    }

    @Test
    public void pullToRefreshReadsTheDevicesAgain() throws Exception {
        DeviceViewActivity overview = openOverview();
        mMaster.device(2).name = "Hall fan";
        mMaster.addDevice(3, 4, 2, "Hall sensor");

        SwipeRefreshLayout swipe = overview.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        RecyclerView slaves = overview.findViewById(R.id.option_select_recyclerView);
        idleUntil(() -> slaves.getAdapter().getItemCount() == 2);
        assertEquals("Hall fan", text(row(overview, R.id.option_select_recyclerView, 0), R.id.device_name));
        assertEquals("Hall sensor", ZirconiaDatabaseStorage.getInstance(overview).readAddedDevices().get(2).getDeviceName());
    }

    @Test
    public void swipedSlaveIsDeletedAfterBothConfirmations() {
        DeviceViewActivity overview = openOverview();
        RecyclerView slaves = overview.findViewById(R.id.option_select_recyclerView);

        swipe(slaves, slaves.getChildAt(0));
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        idleUntil(() -> mMaster.device(2) == null && slaves.getAdapter().getItemCount() == 0);
        assertEquals(1, ZirconiaDatabaseStorage.getInstance(overview).readAddedDevices().size());
    }

    @Test
    public void searchIconMakesTheDeviceIdentifyItselfUntilCancelled() {
        DeviceViewActivity overview = openOverview();
        row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_search).performClick();

        idleUntil(() -> sent(60, 1));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> sent(60, 0));
    }

    @Test
    public void zoneChosenForADeviceMovesItOnTheMaster() {
        DeviceViewActivity overview = openOverview();
        Spinner zone = row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_zone);

        zone.setSelection(1);
        idleUntil(() -> mMaster.device(2).zone == 2);
    }

    @Test
    public void deviceDetailsRenameTheDeviceOnTheMaster() {
        DeviceViewActivity overview = openOverview();
        row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_item_row).performClick();
        DeviceInfoActivity details = next(DeviceInfoActivity.class);
        assertEquals("Name: Kitchen fan", text(row(details, R.id.option_select_recyclerView, 1), R.id.text_item));

        details.findViewById(R.id.device_info_rename).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment rename = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag(ChangeDeviceNameDialog.TAG);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) rename.getDialog();
        ((EditText) dialog.findViewById(com.selvitia.utils.R.id.device_name_edit_text)).setText("Hall fan");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        idleUntil(() -> "Hall fan".equals(mMaster.device(2).name));
        assertEquals("Hall fan", ZirconiaDatabaseStorage.getInstance(details).readAddedDevices().get(1).getDeviceName());
    }

    @Test
    public void fanPolarityIsTurnedRoundOnTheMaster() {
        DeviceViewActivity overview = openOverview();
        row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_item_row).performClick();
        DeviceInfoActivity details = next(DeviceInfoActivity.class);

        details.findViewById(R.id.device_info_polarity).performClick();
        idleUntil(() -> mMaster.device(2).polarity == 1);
        assertEquals("Fan polarity: Reversed", ((TextView) details.findViewById(R.id.device_info_polarity)).getText().toString());
    }

    private SettingsActivity openSettings() {
        row(openHome(), R.id.home_option_list, 3).performClick();
        return next(SettingsActivity.class);
    }

    @Test
    public void settingsHardResetIsSentAfterConfirmation() {
        SettingsActivity settings = openSettings();
        row(settings, R.id.option_select_recyclerView, 5).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> mMaster.packets().stream().anyMatch(p -> (p[3] & 0xFF) == 61));
    }

    @Test
    public void settingsRestoreDefaultsIsSentAfterConfirmation() {
        SettingsActivity settings = openSettings();
        row(settings, R.id.option_select_recyclerView, 6).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> mMaster.packets().stream().anyMatch(p -> (p[3] & 0xFF) == 62));
    }

    @Test
    public void identifyDialogRenameOpensTheDetailsWithTheRenameDialog() {
        DeviceViewActivity overview = openOverview();
        row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_search).performClick();
        idleUntil(() -> sent(60, 1));

        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        DeviceInfoActivity details = next(DeviceInfoActivity.class);
        idleUntil(() -> sent(60, 0));
        assertNotNull(details.getSupportFragmentManager().findFragmentByTag(ChangeDeviceNameDialog.TAG));
        assertEquals("Kitchen fan", details.mToolbar.getTitle().toString());
    }

    @Test
    public void weakDeviceOffersTheRepeaterSearch() {
        mMaster.devices.get(0).firmware = 2000000;
        mMaster.device(2).signal = -90;
        DeviceViewActivity overview = openOverview();

        row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_find_repeater).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RadioPerformanceActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getIntExtra("SearchDeviceAddr", 0));
    }

    @Test
    public void masterNoLongerAnsweringEndsOnTheDeviceList() throws Exception {
        DeviceViewActivity overview = openOverview();
        mMaster.silence(SimZirconiaMaster.PROTOCOL);
        SwipeRefreshLayout swipe = overview.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        assertTrue(SimulatedFans.runClockUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(overview.getString(R.string.connection_was_lost),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(overview.isFinishing());
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheHomeScreenDisconnects() {
        openHome().onBackPressed();
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SimulatedFans.ZIRCONIA_ADDRESS))
                .getBluetoothGatts().get(0);
        idleUntil(() -> shadowOf(gatt).isClosed());
    }
}
