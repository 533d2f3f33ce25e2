/*
 * Drives the unit's settings and home screens under Robolectric against a simulated Zirconia
 * master. Each check reads the master's device fields, settings map and packet log, not just the
 * views. Each test starts from the master set up in the @Before method and edits its devices to
 * build a case. It then opens a screen from a settings or home row through the shared
 * ZirconiaScreens helper and waits with idleUntil for the exchange with the master to settle.
 * Alert dialogs are handled through ShadowAlertDialog by clickDialog, which waits for the dialog
 * itself, so it can be called right after the action that should raise one.
 */
package com.component.zirconia.activities;

import static com.component.zirconia.activities.ZirconiaScreens.idleUntil;
import static com.component.zirconia.activities.ZirconiaScreens.row;
import static com.component.zirconia.activities.ZirconiaScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The unit's radio, running-hours, fan-speed, timer and warning screens, reached from its home
 * and settings screens with the simulated master, each change read back from the master.
 */
@RunWith(RobolectricTestRunner.class)
public class ZirconiaUnitSettingsTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    /**
     * Reassigned before every test, so each test edits its own instance and the screens read those
     * edits through the simulator.
     */
    private SimZirconiaMaster mMaster;
    private final ZirconiaScreens mScreens = new ZirconiaScreens();

    @Before
    public void putTheMasterInRange() {
        SimulatedFans.install(SimulatedFans.Family.ZIRCONIA);
        // The master is taken only after the family is installed, and every test then changes
        // fields on this same instance.
        mMaster = SimulatedFans.zirconia();
        mMaster.device(0).firmware = 2000000;
    }

    /**
     * Clicks one button of the latest alert dialog, then idles the main looper so that the click's
     * handler and any screen it starts or finishes have run before the caller asserts.
     */
    private static void clickDialog(int button) {
        // Waits for the dialog to be both created and showing, because an AlertDialog builds its
        // buttons only when it is shown, so getButton would return nothing to click before that.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Settings row 7 opens the radio performance screen, and next returns the screen started by
     * that click.
     */
    private RadioPerformanceActivity openRadioPerformance() {
        row(mScreens.openSettings(), R.id.option_select_recyclerView, 7).performClick();
        return mScreens.next(RadioPerformanceActivity.class);
    }

    @Test
    public void radioPerformanceListsTheRadioDevicesWithTheirSignal() {
        // Devices 0 and 2 get the same status, yet the expected list has exactly one row: the
        // Kitchen fan, reporting device 2's -70 dBm.
        mMaster.device(0).status = 2;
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
        // Waits for the first dialog, then idles one more second so that a second dialog, if the
        // screen raised one, would also be counted.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Only AlertDialog instances among all shown dialogs are counted, and exactly one must
        // have appeared.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Confirming the dialog is expected to close the radio screen.
        assertTrue(radio.isFinishing());
    }

    @Test
    public void weakDeviceGetsARepeaterThatHearsIt() {
        // Device 2 is made weak at -90 dBm. The added Hall fan hears device 2 at -70 dBm through
        // its rssi map, which is keyed by the heard device's index, so it becomes the single
        // candidate.
        mMaster.device(2).status = 2;
        mMaster.device(2).signal = -90;
        SimZirconiaMaster.Device hall = mMaster.addDevice(3, 2, 1, "Hall fan");
        hall.status = 2;
        hall.rssi.put(2, -70);
        RadioPerformanceActivity radio = openRadioPerformance();

        // Clicking the weak device switches the same list over to repeater candidates. The setup
        // text turning visible marks the switch, so the count and the row are read only after it.
        row(radio, R.id.option_select_recyclerView, 0).performClick();
        RecyclerView list = radio.findViewById(R.id.option_select_recyclerView);
        idleUntil(() -> radio.findViewById(R.id.repeater_setup_text).getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getItemCount());
        View candidate = row(radio, R.id.option_select_recyclerView, 0);
        assertEquals("Hall fan", text(candidate, R.id.radio_device_name));
        assertEquals("Signal to the device: -70 dBm", text(candidate, R.id.radio_device_signal));

        candidate.performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Confirming must reach the master and set the Hall fan as a repeater.
        idleUntil(() -> hall.repeater);
    }

    @Test
    public void weakDeviceInTheOverviewGetsARepeaterAndTheSearchCloses() {
        // Same weak-device setup, but started from the home overview: home row 1 opens
        // DeviceViewActivity, and the row's find-repeater button goes straight to the candidate
        // list. After the confirmation, the radio screen is expected to close by itself.
        mMaster.device(2).signal = -90;
        SimZirconiaMaster.Device hall = mMaster.addDevice(3, 2, 1, "Hall fan");
        hall.rssi.put(2, -70);
        row(mScreens.openHome(), R.id.home_option_list, 1).performClick();
        DeviceViewActivity overview = mScreens.next(DeviceViewActivity.class);

        row(overview, R.id.option_select_recyclerView, 0).findViewById(R.id.device_find_repeater).performClick();
        RadioPerformanceActivity radio = mScreens.next(RadioPerformanceActivity.class);
        View candidate = row(radio, R.id.option_select_recyclerView, 0);
        assertEquals("Hall fan", text(candidate, R.id.radio_device_name));
        assertEquals("Signal to the device: -70 dBm", text(candidate, R.id.radio_device_signal));
        candidate.performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> hall.repeater && radio.isFinishing());
    }

    @Test
    public void repeaterIsTurnedOffAfterConfirmation() {
        mMaster.device(2).status = 2;
        // Device 2 starts as a repeater, so clicking its row and confirming is expected to clear
        // the flag on the master.
        mMaster.device(2).repeater = true;
        RadioPerformanceActivity radio = openRadioPerformance();

        row(radio, R.id.option_select_recyclerView, 0).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> !mMaster.device(2).repeater);
    }

    @Test
    public void runningHoursOfEachDeviceAreShown() {
        // 5 * 3600 + 59 = 18059 seconds must show as "5", so the screen shows whole hours and
        // drops the 59 spare seconds. Settings row 3 opens the monitor, and the fan is its row 1.
        mMaster.device(2).hoursRun = 5 * 3600 + 59;
        row(mScreens.openSettings(), R.id.option_select_recyclerView, 3).performClick();
        DataMonitorActivity monitor = mScreens.next(DataMonitorActivity.class);

        View fan = row(monitor, R.id.option_select_recyclerView, 1);
        assertEquals("Kitchen fan", text(fan, R.id.device_name));
        assertEquals("5", text(fan, R.id.total_hours));
    }

    @Test
    public void fanSpeedLevelsAreReadAndWritten() {
        // Settings row 0 opens the fan speed screen.
        row(mScreens.openSettings(), R.id.option_select_recyclerView, 0).performClick();
        FanSpeedSettingsActivity speeds = mScreens.next(FanSpeedSettingsActivity.class);
        View screen = speeds.getWindow().getDecorView();
        // Waiting on speed 4's label marks the read from the master as done before speed 1's 25%
        // is checked.
        idleUntil(() -> "Speed 4: 100%".equals(text(screen, R.id.fan_speed_value_4)));
        assertEquals("Speed 1: 25%", text(screen, R.id.fan_speed_value_1));

        ((SeekBar) speeds.findViewById(R.id.fan_speed_2)).setProgress(40);
        // The packets sent so far are counted, so that only the packets sent by the save are
        // examined.
        int sent = mMaster.packets().size();
        speeds.findViewById(R.id.fan_speed_save).performClick();
        // Four packets with byte 3 equal to 136 must follow the save. The & 0xFF compares it as
        // unsigned, because Java bytes are signed and would never equal 136.
        idleUntil(() -> mMaster.packets().stream().skip(sent).filter(p -> (p[3] & 0xFF) == 136).count() == 4);
        // Settings 32, 33 and 35 hold speeds 1, 2 and 4. The untouched speeds keep their read
        // values of 25 and 100, while speed 2 takes the new 40.
        assertEquals(25, (int) mMaster.settings.get(32));
        assertEquals(40, (int) mMaster.settings.get(33));
        assertEquals(100, (int) mMaster.settings.get(35));
    }

    @Test
    public void filterAndServiceTimersAreReadResetAndSet() {
        SettingsActivity settings = mScreens.openSettings();
        int[][] timers = {{1, 0, 6}, {2, 1, 12}}; // settings row, timer id on the master, interval
        // Each pass opens one timer screen from the same settings activity, waits for its read
        // interval, resets the timer, saves 9 as the interval, and goes back before the next row.
        // For example, row 2 opens timer 1, shows "Interval: 12 months" and ends with settings[1]
        // == 9.
        for (int[] timer : timers) {
            row(settings, R.id.option_select_recyclerView, timer[0]).performClick();
            FilterMaintenanceManagerActivity screen = mScreens.next(FilterMaintenanceManagerActivity.class);
            TextView interval = screen.findViewById(R.id.interval_value);
            idleUntil(() -> ("Interval: " + timer[2] + " months").equals(interval.getText().toString()));

            screen.findViewById(R.id.timer_reset).performClick();
            idleUntil(() -> mMaster.timerResets.contains(timer[1]));
            ((SeekBar) screen.findViewById(R.id.interval)).setProgress(9);
            screen.findViewById(R.id.interval_save).performClick();
            // The saved interval lands in the master's settings map under the same id as the
            // timer.
            idleUntil(() -> mMaster.settings.get(timer[1]) == 9);
            mScreens.back();
        }
    }

    @Test
    public void warningsShowWhatIsWrongWithEachDevice() {
        // A signal of 127 on device 2 must read as "No radio contact", while row 0 stays "OK".
        // Home row 2 opens the warnings list.
        mMaster.device(2).signal = 127;
        row(mScreens.openHome(), R.id.home_option_list, 2).performClick();
        WarningActivity warnings = mScreens.next(WarningActivity.class);

        assertEquals("OK", text(row(warnings, R.id.warning_list, 0), R.id.warning_device_status));
        View fan = row(warnings, R.id.warning_list, 1);
        assertEquals("Kitchen fan", text(fan, R.id.warning_device_name));
        assertEquals("No radio contact", text(fan, R.id.warning_device_status));
    }
}
