package com.component.zirconia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.component.svara.FreshApp;
import com.component.svara.activities.calima.ModeActivity;
import com.component.zirconia.R;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.module.business.models.SvaraDevice;
import com.selvitia.wrapper.acdeviceconnection.sim.SimZirconiaMaster;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The unit's radio, running-hours, fan-speed, timer and warning screens, reached from its home
 * and settings screens with the simulated master, each change read back from the master.
 */
@RunWith(RobolectricTestRunner.class)
public class ZirconiaUnitSettingsTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    private SimZirconiaMaster mMaster;
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @Before
    public void putTheMasterInRange() {
        SimulatedFans.install(SimulatedFans.Family.ZIRCONIA);
        mMaster = SimulatedFans.zirconia();
        mMaster.device(1).firmware = 2000000;
    }

    private static void idleUntil(BooleanSupplier condition) {
        assertTrue(SimulatedFans.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        }));
    }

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

    private static void clickDialog(int button) {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored unit opened as the device list opens it, up to its home screen. */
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

    private SettingsActivity openSettings() {
        row(openHome(), R.id.home_option_list, 3).performClick();
        return next(SettingsActivity.class);
    }

    private RadioPerformanceActivity openRadioPerformance() {
        row(openSettings(), R.id.option_select_recyclerView, 7).performClick();
        return next(RadioPerformanceActivity.class);
    }

    @Test
    public void radioPerformanceListsTheRadioDevicesWithTheirSignal() {
        mMaster.device(2).status = 2;
        mMaster.device(2).signal = -70;
        RadioPerformanceActivity radio = openRadioPerformance();

        View fan = row(radio, R.id.option_select_recyclerView, 0);
        assertEquals("Kitchen fan", text(fan, R.id.radio_device_name));
        assertEquals("Signal to the master: -70 dBm", text(fan, R.id.radio_master_signal));
        assertEquals(1, ((RecyclerView) radio.findViewById(R.id.option_select_recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void radioPerformanceWithoutRadioDevicesSaysSoOnce() {
        RadioPerformanceActivity radio = openRadioPerformance();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(radio.isFinishing());
    }

    @Test
    public void weakDeviceGetsARepeaterThatHearsIt() {
        mMaster.device(2).status = 2;
        mMaster.device(2).signal = -90;
        SimZirconiaMaster.Device hall = mMaster.addDevice(3, 2, 1, "Hall fan");
        hall.status = 2;
        hall.rssi.put(2, -70);
        RadioPerformanceActivity radio = openRadioPerformance();

        row(radio, R.id.option_select_recyclerView, 0).performClick();
        RecyclerView list = radio.findViewById(R.id.option_select_recyclerView);
        idleUntil(() -> radio.findViewById(R.id.repeater_setup_text).getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getItemCount());
        View candidate = row(radio, R.id.option_select_recyclerView, 0);
        assertEquals("Hall fan", text(candidate, R.id.radio_device_name));
        assertEquals("Signal to the device: -70 dBm", text(candidate, R.id.radio_device_signal));

        candidate.performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> hall.repeater);
    }

    @Test
    public void weakDeviceInTheOverviewGetsARepeaterAndTheSearchCloses() {
        mMaster.device(2).signal = -90;
        SimZirconiaMaster.Device hall = mMaster.addDevice(3, 2, 1, "Hall fan");
        hall.rssi.put(2, -70);
        row(openHome(), R.id.home_option_list, 1).performClick();
        DeviceViewActivity overview = next(DeviceViewActivity.class);

        row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_find_repeater).performClick();
        RadioPerformanceActivity radio = next(RadioPerformanceActivity.class);
        assertEquals("Hall fan", text(row(radio, R.id.option_select_recyclerView, 0), R.id.radio_device_name));
        row(radio, R.id.option_select_recyclerView, 0).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> hall.repeater && radio.isFinishing());
    }

    @Test
    public void repeaterIsTurnedOffAfterConfirmation() {
        mMaster.device(2).status = 2;
        mMaster.device(2).repeater = true;
        RadioPerformanceActivity radio = openRadioPerformance();

        row(radio, R.id.option_select_recyclerView, 0).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> !mMaster.device(2).repeater);
    }

    @Test
    public void runningHoursOfEachDeviceAreShown() {
        mMaster.device(2).hoursRun = 5 * 3600 + 59;
        row(openSettings(), R.id.option_select_recyclerView, 3).performClick();
        DataMonitorActivity monitor = next(DataMonitorActivity.class);

        View fan = row(monitor, R.id.option_select_recyclerView, 1);
        assertEquals("Kitchen fan", text(fan, R.id.device_name));
        assertEquals("5", text(fan, R.id.total_hours));
    }

    @Test
    public void fanSpeedLevelsAreReadAndWritten() {
        row(openSettings(), R.id.option_select_recyclerView, 0).performClick();
        FanSpeedSettingsActivity speeds = next(FanSpeedSettingsActivity.class);
        View screen = speeds.getWindow().getDecorView();
        idleUntil(() -> "Speed 4: 100%".equals(text(screen, R.id.fan_speed_value_4)));
        assertEquals("Speed 1: 25%", text(screen, R.id.fan_speed_value_1));

        ((SeekBar) speeds.findViewById(R.id.fan_speed_2)).setProgress(40);
        int sent = mMaster.packets().size();
        speeds.findViewById(R.id.fan_speed_save).performClick();
        idleUntil(() -> mMaster.packets().stream().skip(sent).filter(p -> (p[3] & 0xFF) == 136).count() == 4);
        assertEquals(25, (int) mMaster.settings.get(32));
        assertEquals(40, (int) mMaster.settings.get(33));
        assertEquals(100, (int) mMaster.settings.get(35));
    }

    @Test
    public void filterAndServiceTimersAreReadResetAndSet() {
        SettingsActivity settings = openSettings();
        int[][] timers = {{1, 0, 6}, {2, 1, 12}}; // settings row, timer id on the master, interval
        for (int[] timer : timers) {
            row(settings, R.id.option_select_recyclerView, timer[0]).performClick();
            FilterMaintenanceManagerActivity screen = next(FilterMaintenanceManagerActivity.class);
            TextView interval = screen.findViewById(R.id.interval_value);
            idleUntil(() -> ("Interval: " + timer[2] + " months").equals(interval.getText().toString()));

            screen.findViewById(R.id.timer_reset).performClick();
            idleUntil(() -> mMaster.timerResets.contains(timer[1]));
            ((SeekBar) screen.findViewById(R.id.interval)).setProgress(9);
            screen.findViewById(R.id.interval_save).performClick();
            idleUntil(() -> mMaster.settings.get(timer[1]) == 9);
            mScreens.remove(mScreens.size() - 1).pause().stop().destroy();
            mScreens.get(mScreens.size() - 1).restart().resume();
        }
    }

    @Test
    public void warningsShowWhatIsWrongWithEachDevice() {
        mMaster.device(2).signal = 127;
        row(openHome(), R.id.home_option_list, 2).performClick();
        WarningActivity warnings = next(WarningActivity.class);

        assertEquals("OK", text(row(warnings, R.id.warning_list, 0), R.id.warning_device_status));
        View fan = row(warnings, R.id.warning_list, 1);
        assertEquals("Kitchen fan", text(fan, R.id.warning_device_name));
        assertEquals("No radio contact", text(fan, R.id.warning_device_status));
    }
}
