/*
 * Tests the multi-mode screen end to end under Robolectric. Each test installs the simulated fan,
 * stores a device record, taps it in the device list and follows the started intents through
 * ModeActivity to MultiModeActivity. Interactions go through the view tree: clicks, spinner
 * selections and synthetic drags. Each one is followed by advancing the main looper so the
 * screen's queued work runs. Results are read either on screen, as the flattened text of a row, or
 * on the simulated fan, by comparing the leading bytes of a characteristic with holds. Every
 * activity created through open is recorded in a static list and torn down after each test, and
 * the other two test classes reuse these static helpers and this teardown.
 */
package com.component.svara.activities.calima;

import static com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.component.svara.FreshApp;
import com.component.svara.R;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.module.business.models.SvaraDevice;
import com.selvitia.wrapper.acdeviceconnection.sim.SimFan;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;
import com.selvitia.wrapper.activity.DeviceListActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The multi-mode screen of a stored Calima-type fan in mode 0, opened from the device list and
 * driven against the simulated fan.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiModeTest {
    /**
     * Characteristic keys passed through holds to SimFan.get; RESET is package-visible because
     * SettingsPanelTest imports it.
     */
    static final String SENSITIVITY = "e782e131-6ce1-4191-a8db-f4304d7610f1";
    static final String TIME_FUNCTIONS = "49c616de-02b1-4b67-b237-90f66793a6f2";
    static final String AUTOMATIC_CYCLES = "f508408a-508b-41c6-aa57-61d1fd0d5c39";
    static final String BASIC_VENTILATION = "faa49e09-a79c-4725-b197-bdc57c67dc32";
    static final String RESET = "ff5f7c4f-2606-4c69-b360-15aaea58ad5f";
    // rows of the multi-mode list
    private static final int SENSORS = 0;
    /**
     * Each options row is followed by its fan-speed row, which is why tests read BASIC_OPTIONS +
     * 1, PRESENCE_OPTIONS + 1 and HUMIDITY_OPTIONS + 1; this one is package-visible for
     * SettingsPanelTest.
     */
    static final int BASIC_OPTIONS = 1;
    private static final int PRESENCE_OPTIONS = 3;
    private static final int HUMIDITY_OPTIONS = 5;
    private static final int SILENT_HOURS = 7;
    private static final int CYCLES = 8;

    /**
     * Static so that the other test classes can end their screens through a throwaway
     * MultiModeTest instance; it holds every controller that open created, and only closeScreens
     * empties it.
     */
    private static final List<ActivityController<?>> sScreens = new ArrayList<>();

    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    /** Ends the screens a test opened, so none polls the fan after it. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : sScreens) {
            // setup in open left each activity resumed, so it is taken down in reverse lifecycle
            // order: pause, stop, destroy.
            screen.pause().stop().destroy();
        }
        // Clearing keeps already destroyed controllers from being ended a second time by the next
        // test's teardown.
        sScreens.clear();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start, resume and visible, so the returned activity is laid out and
        // resumed; the controller is kept so closeScreens can end it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        sScreens.add(controller);
        return controller.get();
    }

    /** The stored record of the simulated Calima. */
    static SvaraDevice storedFan() {
        // Reads the record under "0_" plus the simulated address; the reset and delete tests
        // expect null here once the fan has been forgotten.
        return SvaraDatabaseStorage.getInstance(RuntimeEnvironment.getApplication()).readAddedDevice("0_" + SimulatedFans.CALIMA_ADDRESS);
    }

    /**
     * Stores the simulated Calima (in range, set up by the caller) with the given unit, taps its
     * row in the device list, and returns the screen ModeActivity opens for it.
     */
    static SvaraDevice storeFan(String name, String address, int pin, int unit) {
        SvaraDevice stored = new SvaraDevice();
        // The address serves as both the device id and the address of the record.
        stored.setDeviceId(address);
        stored.setAddress(address);
        stored.setName(name);
        stored.setDisplayName("Bathroom");
        stored.setPin(pin);
        stored.setUnitType(unit);
        stored.generateId(stored);
        SvaraDatabaseStorage.getInstance(RuntimeEnvironment.getApplication()).writeAddedDevice(stored);
        return stored;
    }

    static Activity openStoredFan(int unit) {
        // Unit 1 shows speeds in rpm and 2 in l/s, as the settings tests' expected texts show; the
        // PIN is the simulated serial parsed as an int, so a non-numeric serial throws
        // NumberFormatException here.
        storeFan("Pulsar", SimulatedFans.CALIMA_ADDRESS, Integer.parseInt(SimulatedFans.CALIMA_SERIAL), unit);

        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(com.selvitia.wrapper.R.id.device_select_recyclerView);
        // The first row is tapped only once it is bound and its selector is enabled.
        waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0)
                .findViewById(com.selvitia.wrapper.R.id.device_select_item_selector).isEnabled());
        rows.getChildAt(0).findViewById(com.selvitia.wrapper.R.id.device_select_item_selector).performClick();
        // The tap queued a ModeActivity intent; next pops it and the activity is started from it,
        // then the test waits until ModeActivity in turn queues the screen it chose.
        ModeActivity mode = open(ModeActivity.class, next());
        // Peeking leaves the intent in the queue so the next call to next can take it.
        waitFor(() -> shadowOf(mode).peekNextStartedActivity() != null);
        Intent screen = next();
        // Fails at once if ModeActivity picked a different screen for this device.
        assertEquals(MultiModeActivity.class.getName(), screen.getComponent().getClassName());
        MultiModeActivity multiMode = open(MultiModeActivity.class, screen);
        // No test touches the list until getMultiModeView returns non-null.
        waitFor(() -> multiMode.getMultiModeView() != null);
        return multiMode;
    }

    static Intent next() {
        // Pops, rather than peeks, the oldest intent started in the application, so each call
        // consumes one; returns null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets the screen lay out and the fan answer until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Advancing 100 ms first lets pending layout and posted messages run even when the
        // condition already holds; idleUntil's result is asserted, so a condition that never comes
        // true fails the test here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(idleUntil(condition));
    }

    static void click(View view) {
        // performClick runs the click listener synchronously; idling afterwards runs whatever that
        // listener posted to the main looper before the next step.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row at the list position, scrolled into view. */
    static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.multi_mode_recycler_view);
        // Scrolling and then idling makes the RecyclerView lay the position out;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would throw at itemView.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CompoundButton rowSwitch(View row) {
        // The switch must be the first child of the row's switch_frame, otherwise the cast fails.
        return (CompoundButton) ((ViewGroup) row.findViewById(R.id.switch_frame)).getChildAt(0);
    }

    private static void select(View row, int spinnerId, int position) {
        ((Spinner) row.findViewById(spinnerId)).setSelection(position);
        // Idling lets the spinner's selection listener run before the next step reads or changes
        // the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts of the visible views under the given one, in order. */
    static String texts(View view) {
        // Walks the tree depth first and appends the text and a '|' for each visible TextView,
        // buttons and switches included since they extend TextView. A view that is not VISIBLE
        // drops its whole subtree. For example, a row with the visible labels "Fan speed" and
        // "1000 rpm" flattens to "Fan speed|1000 rpm|".
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                sb.append(((TextView) view).getText()).append('|');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }

    static boolean holds(SimFan fan, String characteristic, int... expected) {
        // Only the first expected.length bytes are compared, so trailing bytes of the value are
        // ignored and an empty expectation always holds; a value shorter than expected throws
        // ArrayIndexOutOfBoundsException.
        byte[] value = fan.get(characteristic);
        for (int i = 0; i < expected.length; i++) {
            // Each int is narrowed to a byte before comparing, so values above 127 written in hex
            // match the signed byte: 0xd6 becomes -42.
            if (value[i] != (byte) expected[i]) {
                return false;
            }
        }
        return true;
    }

    static Activity openInstalledFan() {
        // The simulated fan family is installed before the record is stored and the list is
        // opened; openStoredFan does not install it itself.
        SimulatedFans.install(SimulatedFans.Family.CALIMA);
        return openStoredFan(1);
    }

    @Test
    public void openingAStoredFanLandsOnTheMultiModeScreenWithItsValues() {
        // Installing here, instead of through openInstalledFan, lets the sensor value be set on
        // the simulated fan before the screen reads it.
        SimulatedFans.install(SimulatedFans.Family.CALIMA);
        // sensor data: the fan runs at 1200 rpm on basic ventilation (current trigger 1)
        SimulatedFans.calima().set(SimulatedFans.SENSOR, 0x32, 0, 0xd7, 0, 0x64, 0, 0xb0, 0x04, 0x01, 0);
        Activity screen = openStoredFan(1);
        TextView trigger = screen.findViewById(R.id.multi_mode_current_trigger);
        // The trigger line is expected to show 1000 rpm, the same figure the basic fan-speed row
        // below shows.
        waitFor(() -> "Basic ventilation 1000 rpm".equals(trigger.getText().toString()));
        assertEquals("Bathroom", ((Toolbar) screen.findViewById(R.id.pax_toolbar_top)).getTitle().toString());
        assertTrue(rowSwitch(row(screen, SENSORS)).isChecked());
        assertEquals("Fan speed|1000 rpm|", texts(row(screen, BASIC_OPTIONS + 1)));
        assertEquals("Fan speed|1750 rpm|", texts(row(screen, PRESENCE_OPTIONS + 1)));
        assertEquals("Fan speed|2250 rpm|", texts(row(screen, HUMIDITY_OPTIONS + 1)));
        View silentHours = row(screen, SILENT_HOURS);
        assertFalse(rowSwitch(silentHours).isChecked());
        // Spinner positions equal hour values, as the silent-hours test shows by writing 21 and 7
        // from positions 21 and 7.
        assertEquals(22, ((Spinner) silentHours.findViewById(R.id.time_spinner_from)).getSelectedItemPosition());
        assertEquals(6, ((Spinner) silentHours.findViewById(R.id.time_spinner_to)).getSelectedItemPosition());
        assertFalse(rowSwitch(row(screen, CYCLES)).isChecked());
    }

    @Test
    public void boostRunsTheFanAtFullSpeedForFifteenMinutes() {
        Activity screen = openInstalledFan();
        click(screen.findViewById(R.id.multi_mode_boost_button));
        waitFor(() -> holds(SimulatedFans.calima(), SimulatedFans.CALIMA_BOOST, 1, 0x60, 0x09, 0x84, 0x03));
    }

    @Test
    public void boostIsRefusedDuringSilentHours() {
        SimulatedFans.install(SimulatedFans.Family.CALIMA);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The night-mode window runs from one hour before the current hour to two hours after it,
        // so the current hour always falls inside: at hour 0 it is 23 to 2, at hour 23 it is 22 to
        // 1; the values after the enable flag follow the from, 0, to, 0 layout of the silent-hours
        // test.
        SimulatedFans.calima().set(SimulatedFans.CALIMA_NIGHT_MODE, 1, (hour + 23) % 24, 0, (hour + 2) % 24, 0);
        Activity screen = openStoredFan(1);
        CompoundButton boost = screen.findViewById(R.id.multi_mode_boost_button);
        click(boost);
        // The refusal is checked in three places: a toast, the button left unchecked, and no write
        // to the boost characteristic.
        assertEquals(screen.getString(R.string.boost_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(boost.isChecked());
        assertTrue(SimulatedFans.calima().writes(SimulatedFans.CALIMA_BOOST).isEmpty());
    }

    @Test
    public void sensorsSwitchTurnsBothSensorsOff() {
        Activity screen = openInstalledFan();
        // The sensors switch starts checked, as the first test shows, so one click turns it off.
        click(rowSwitch(row(screen, SENSORS)));
        waitFor(() -> holds(SimulatedFans.calima(), SENSITIVITY, 0, 3, 0, 3));
    }

    @Test
    public void silentHoursGoOnFromAndToTheChosenHours() {
        Activity screen = openInstalledFan();
        click(rowSwitch(row(screen, SILENT_HOURS)));
        select(row(screen, SILENT_HOURS), R.id.time_spinner_from, 21);
        select(row(screen, SILENT_HOURS), R.id.time_spinner_to, 7);
        // Only the final value is awaited, so the writes made between the three steps are not
        // examined.
        waitFor(() -> holds(SimulatedFans.calima(), SimulatedFans.CALIMA_NIGHT_MODE, 1, 21, 0, 7, 0));
    }

    @Test
    public void automaticCyclesGoOnAtTheChosenLevel() {
        Activity screen = openInstalledFan();
        click(rowSwitch(row(screen, CYCLES)));
        // The first wait confirms that the switch alone turns cycles on before the level changes;
        // spinner position 2 is then expected to give the value 3.
        waitFor(() -> holds(SimulatedFans.calima(), AUTOMATIC_CYCLES, 1));
        select(row(screen, CYCLES), R.id.level_spinner, 2);
        waitFor(() -> holds(SimulatedFans.calima(), AUTOMATIC_CYCLES, 3));
    }

    /** Drags the fan-speed slider of the screen past its right (or left) end and lets go. */
    private static void slide(Activity screen, boolean toTheTop) {
        View slider = screen.findViewById(R.id.fan_speed_seek_bar);
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp and the slider's vertical middle. DOWN lands in the
        // middle, while MOVE and UP land beyond an end, so the slider ends at its extreme whatever
        // its range.
        float y = slider.getHeight() / 2f;
        // Twice the width lies past the right end and minus the width past the left end: for a 300
        // px slider the drag goes from 150 to 600, or to -300.
        float end = toTheTop ? slider.getWidth() * 2f : -slider.getWidth();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, end, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, end, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Back is pressed only after the drag has been idled, so the test's next row click happens
        // on the list again.
        screen.onBackPressed();
    }

    @Test
    public void eachFanSpeedLevelIsSetWithTheSlider() {
        Activity screen = openInstalledFan();
        // Clicking the fan-speed row opens the view that holds the slider.
        click(row(screen, BASIC_OPTIONS + 1));
        slide(screen, true);
        // Each later expectation differs from the one before in a single two-byte pair, so a slide
        // must leave the other levels untouched.
        waitFor(() -> holds(SimulatedFans.calima(), SimulatedFans.CALIMA_FAN_SPEEDS, 0xca, 0x08, 0xd6, 0x06, 0x8b, 0x06));
        // the humidity range (2100-2400) lies wholly above the basic one the slider had
        click(row(screen, HUMIDITY_OPTIONS + 1));
        slide(screen, false);
        waitFor(() -> holds(SimulatedFans.calima(), SimulatedFans.CALIMA_FAN_SPEEDS, 0x34, 0x08, 0xd6, 0x06, 0x8b, 0x06));
        click(row(screen, PRESENCE_OPTIONS + 1));
        slide(screen, true);
        waitFor(() -> holds(SimulatedFans.calima(), SimulatedFans.CALIMA_FAN_SPEEDS, 0x34, 0x08, 0x34, 0x08, 0x8b, 0x06));
        // After the left drag, the humidity row shows the bottom of its slider range.
        assertEquals("Fan speed|2100 rpm|", texts(row(screen, HUMIDITY_OPTIONS + 1)));
    }

    @Test
    public void sensedPresenceOptionsSetSensitivityRunningTimeAndDelay() {
        Activity screen = openInstalledFan();
        // The options row, unlike the fan-speed row after it, opens the radio-button choices; all
        // three choices are made before one combined wait on two characteristics.
        click(row(screen, PRESENCE_OPTIONS));
        click(screen.findViewById(R.id.low_sensitivity_radio_button));
        click(screen.findViewById(R.id.running_time_thirty_minutes_radio_button));
        click(screen.findViewById(R.id.delayed_start_ten_minutes_radio_button));
        waitFor(() -> holds(SimulatedFans.calima(), SENSITIVITY, 1, 3, 1, 1)
                && holds(SimulatedFans.calima(), TIME_FUNCTIONS, 10, 30));
    }

    @Test
    public void sensedHumidityOptionSwitchesTheHumiditySensorOff() {
        Activity screen = openInstalledFan();
        click(row(screen, HUMIDITY_OPTIONS));
        click(screen.findViewById(R.id.no_detection_radio_button));
        waitFor(() -> holds(SimulatedFans.calima(), SENSITIVITY, 0, 3, 1, 3));
        screen.onBackPressed();
        // Only the humidity sensor was turned off, so the sensors switch on the list stays
        // checked.
        assertTrue(rowSwitch(row(screen, SENSORS)).isChecked());
    }

    @Test
    public void basicVentilationRunsOnWeekDaysAndWeekEnds() {
        Activity screen = openInstalledFan();
        click(row(screen, BASIC_OPTIONS));
        ViewGroup weekdays = screen.findViewById(R.id.weekdays_switch_frame);
        ViewGroup weekends = screen.findViewById(R.id.weekends_switch_frame);
        // The first child of each frame is its switch; both are clicked before the single wait.
        click(weekdays.getChildAt(0));
        click(weekends.getChildAt(0));
        waitFor(() -> holds(SimulatedFans.calima(), BASIC_VENTILATION, 1, 1));
    }
}
