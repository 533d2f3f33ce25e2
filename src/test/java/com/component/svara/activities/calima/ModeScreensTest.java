/*
 * Drives the Calima mode screens end to end. open stores the simulated Calima with a chosen mode
 * and unit 1, taps it in a real DeviceListActivity, lets ModeActivity pick the screen and builds
 * that screen from ModeActivity's Intent. Tests then move sliders, switches, spinners and dialogs
 * on the screen and wait until the simulated fan holds the expected bytes, checked through holds
 * and boosts. mScreen keeps the controller of the screen under test so that leave and the
 * after-test cleanup can run it down to destroyed.
 */
package com.component.svara.activities.calima;

import static com.component.svara.activities.calima.MultiModeTest.AUTOMATIC_CYCLES;
import static com.component.svara.activities.calima.MultiModeTest.SENSITIVITY;
import static com.component.svara.activities.calima.MultiModeTest.TIME_FUNCTIONS;
import static com.component.svara.activities.calima.MultiModeTest.click;
import static com.component.svara.activities.calima.MultiModeTest.next;
import static com.component.svara.activities.calima.MultiModeTest.row;
import static com.component.svara.activities.calima.MultiModeTest.storeFan;
import static com.component.svara.activities.calima.MultiModeTest.storedFan;
import static com.component.svara.activities.calima.MultiModeTest.texts;
import static com.component.svara.activities.calima.MultiModeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.component.svara.FreshApp;
import com.component.svara.R;
import com.selvitia.wrapper.acdeviceconnection.sim.SimFan;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;
import com.selvitia.wrapper.activity.DeviceListActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The draft shutter (mode 1), wall switch (modes 2 and 3) and heat distribution (mode 4) screens
 * of a stored Calima-type fan, opened from the device list and driven against the simulated fan.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeScreensTest {
    /**
     * UUID of the characteristic holding the heat distribution limit and the two speeds, compared
     * through holds.
     */
    private static final String HEAT_DISTRIBUTOR = "a22eae12-dba8-49f3-9c69-1721dcff1d96";
    // rows of the draft shutter list
    private static final int PRESENCE_OPTIONS = 0;
    /**
     * Each options row is followed by its speed row, so PRESENCE_OPTIONS + 1 and HUMIDITY_OPTIONS
     * + 1 index the two fan speed rows.
     */
    private static final int HUMIDITY_OPTIONS = 2;
    private static final int SILENT_HOURS = 4;
    private static final int CYCLES = 5;

    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    /**
     * Set by each test that opens a screen; a test that destroys the screen itself leaves it here
     * for closeScreens to skip.
     */
    private ActivityController<? extends Activity> mScreen;

    @After
    public void closeScreens() {
        new MultiModeTest().closeScreens();
        // leave() and the no-fan test destroy the screen themselves, so it is run down here only
        // while still alive.
        if (mScreen != null && !mScreen.get().isDestroyed()) {
            mScreen.pause().stop().destroy();
        }
    }

    /**
     * Puts the simulated Calima in the given mode, stores it with rpm as its unit, taps its row in
     * the device list and starts the screen ModePresenter opens for it, which must be the given one.
     */
    private <T extends Activity> T open(int mode, Class<T> screenClass) {
        // Starts from a fresh Calima simulation; openInstalled is for tests that change the
        // installed fan first.
        SimulatedFans.install(SimulatedFans.Family.CALIMA);
        return openInstalled(mode, screenClass);
    }

    private <T extends Activity> T openInstalled(int mode, Class<T> screenClass) {
        SimulatedFans.calima().set(SimulatedFans.CALIMA_MODE, mode);
        // The fan is stored with unit 1, shown in rpm; percentAndRename waits for this to become 0
        // after switching to percentages.
        storeFan("Pulsar", SimulatedFans.CALIMA_ADDRESS, Integer.parseInt(SimulatedFans.CALIMA_SERIAL), 1);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(com.selvitia.wrapper.R.id.device_select_recyclerView);
        // Row 0, the fan stored above, is clicked only once its selector is enabled.
        waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0)
                .findViewById(com.selvitia.wrapper.R.id.device_select_item_selector).isEnabled());
        rows.getChildAt(0).findViewById(com.selvitia.wrapper.R.id.device_select_item_selector).performClick();
        // ModeActivity is built from the list's Intent and then decides the mode screen itself.
        ModeActivity modeActivity = MultiModeTest.open(ModeActivity.class, next());
        waitFor(() -> shadowOf(modeActivity).peekNextStartedActivity() != null);
        Intent intent = next();
        // Fails at once if ModeActivity chose another screen for this mode.
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(screenClass, intent).setup();
        mScreen = screen;
        // Lets the new screen's first posted work run, 100 ms of looper time, before the test
        // touches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen.get();
    }

    /** Leaves the screen with back: it must end, and then is destroyed. */
    private void leave() {
        mScreen.get().onBackPressed();
        // The finishing check comes before destroy because Robolectric leaves a finished activity
        // alive until the controller runs its lifecycle down.
        assertTrue(mScreen.get().isFinishing());
        mScreen.pause().stop().destroy();
        // Lets the effects of leaving, which the tests wait for next, go on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Drags the slider to its right end and lets go. */
    private static void slideToTheTop(View slider) {
        long now = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // All three events share one timestamp. The move and the up land at twice the width, past
        // the right edge, so the bar ends at its maximum: with a width of 100 px, the touch goes
        // down at x 50 and lifts at x 200.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, slider.getWidth() * 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slider.getWidth() * 2f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The visible view showing the text. */
    private static View withText(View view, String text) {
        // An invisible view hides its whole subtree, so the search stops there. The search is
        // depth-first in child order and returns the first match, or null.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean holds(String characteristic, int... expected) {
        return MultiModeTest.holds(SimulatedFans.calima(), characteristic, expected);
    }

    /** The boost the fan runs: on at the speed for 900 s, or off. */
    private static boolean boosts(int speed) {
        // For speed 0 the boost characteristic holds only 0. Otherwise it holds 1, then the speed
        // low byte first, then 0x84, 0x03: for 2400 rpm, 2400 & 0xff is 0x60 and 2400 >> 8 is
        // 0x09.
        return speed == 0 ? holds(SimulatedFans.CALIMA_BOOST, 0)
                : holds(SimulatedFans.CALIMA_BOOST, 1, speed & 0xff, speed >> 8, 0x84, 0x03);
    }

    private static String title(Activity screen) {
        // The title is the stored fan's name, which percentAndRename waits to see change.
        return ((Toolbar) screen.findViewById(R.id.pax_toolbar_top)).getTitle().toString();
    }

    private static CompoundButton rowSwitch(View row) {
        // The switch is taken to be the first child of the row's switch frame.
        return (CompoundButton) ((ViewGroup) row.findViewById(R.id.switch_frame)).getChildAt(0);
    }

    private static void select(View row, int spinnerId, int position) {
        ((Spinner) row.findViewById(spinnerId)).setSelection(position);
        // Idles so the selection listener, and any write it makes, can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Shows percentages from the settings panel, then renames the fan there; returns the texts of
     * the screen once back on it.
     */
    private static String percentAndRename(Activity screen, String name) {
        // Opens the settings panel, switches the screen to percentages, then opens the rename
        // dialog.
        click(screen.findViewById(R.id.toolbar_settings_button_core));
        click(screen.findViewById(R.id.show_percentage));
        click(screen.findViewById(R.id.device_settings_change_name_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.selvitia.utils.R.id.device_name_edit_text)).setText(name);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // All three must hold: the fan's description and the toolbar title show the new name, and
        // the stored unit type has gone from 1 to 0.
        waitFor(() -> name.equals(SimulatedFans.calima().getText(SimFan.FAN_DESCRIPTION))
                && name.equals(title(screen)) && storedFan().getUnitType() == 0);
        // Back closes the settings panel, so the texts are read from the mode screen beneath it.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return texts(screen.findViewById(android.R.id.content));
    }

    // Draft shutter

    @Test
    public void draftShutterFanOpensOnItsScreenWithTheSensedSpeeds() {
        // Mode 1 gives the draft shutter screen.
        Activity screen = open(1, DraftShutterModeActivity.class);
        // sensor data: the fan runs on sensed presence (current trigger 2)
        SimulatedFans.calima().set(SimulatedFans.SENSOR, 0x32, 0, 0xd7, 0, 0x64, 0, 0xb0, 0x04, 0x02, 0);
        TextView trigger = screen.findViewById(R.id.multi_mode_current_trigger);
        // The current trigger line shows the sensed speed once the sensor data set above has been
        // read.
        waitFor(() -> "Sensed presence 1750 rpm".equals(trigger.getText().toString()));
        assertEquals("Bathroom", title(screen));
        assertEquals("Sensed presence|", texts(row(screen, PRESENCE_OPTIONS)));
        assertEquals("Fan speed|1750 rpm|", texts(row(screen, PRESENCE_OPTIONS + 1)));
        assertEquals("Sensed humidity|", texts(row(screen, HUMIDITY_OPTIONS)));
        assertEquals("Fan speed|2250 rpm|", texts(row(screen, HUMIDITY_OPTIONS + 1)));
        // The silent hours start spinner is checked by position, not by a time text.
        assertEquals(22, ((Spinner) row(screen, SILENT_HOURS).findViewById(R.id.time_spinner_from)).getSelectedItemPosition());
    }

    @Test
    public void draftShutterBoostRunsTheFanAtFullSpeed() {
        Activity screen = open(1, DraftShutterModeActivity.class);
        click(screen.findViewById(R.id.multi_mode_boost_button));
        // Full speed here is 2400 rpm, the value the speed sliders below also reach at their top.
        waitFor(() -> boosts(2400));
    }

    @Test
    public void draftShutterSpeedSliderSetsTheSpeedAndTestsItUntilLeft() {
        Activity screen = open(1, DraftShutterModeActivity.class);
        // Tapping the humidity speed row brings up the speed slider moved next.
        click(row(screen, HUMIDITY_OPTIONS + 1));
        slideToTheTop(screen.findViewById(R.id.fan_speed_seek_bar));
        // The top of the slider writes 2400 rpm as the fan speed (0x60, 0x09, low byte first) and
        // starts a boost at that speed as a test run.
        waitFor(() -> holds(SimulatedFans.CALIMA_FAN_SPEEDS, 0x60, 0x09) && boosts(2400));
        screen.onBackPressed();
        // Back ends the test boost, and the row keeps the new speed.
        waitFor(() -> boosts(0));
        assertEquals("Fan speed|2400 rpm|", texts(row(screen, HUMIDITY_OPTIONS + 1)));
    }

    @Test
    public void draftShutterSensorOptionsSetSensitivityRunningTimeAndDelay() {
        Activity screen = open(1, DraftShutterModeActivity.class);
        // The presence options set sensitivity, running time and delay; humidity detection is then
        // turned off from its own options.
        click(row(screen, PRESENCE_OPTIONS));
        click(screen.findViewById(R.id.low_sensitivity_radio_button));
        click(screen.findViewById(R.id.running_time_sixty_minutes_radio_button));
        click(screen.findViewById(R.id.delayed_start_five_minutes_radio_button));
        screen.onBackPressed();
        click(row(screen, HUMIDITY_OPTIONS));
        click(screen.findViewById(R.id.no_detection_radio_button));
        // The time functions pair holds the chosen delay, 5 minutes, then the running time, 60
        // minutes.
        waitFor(() -> holds(SENSITIVITY, 0, 3, 1, 1) && holds(TIME_FUNCTIONS, 5, 60));
    }

    @Test
    public void draftShutterSilentHoursAndAutomaticCycles() {
        Activity screen = open(1, DraftShutterModeActivity.class);
        click(rowSwitch(row(screen, SILENT_HOURS)));
        // Spinner positions are hours: 21 to 7 reaches the fan as on, 21, 0, 7, 0.
        select(row(screen, SILENT_HOURS), R.id.time_spinner_from, 21);
        select(row(screen, SILENT_HOURS), R.id.time_spinner_to, 7);
        click(rowSwitch(row(screen, CYCLES)));
        // Level position 2 is written as 3, one more than the position.
        select(row(screen, CYCLES), R.id.level_spinner, 2);
        waitFor(() -> holds(SimulatedFans.CALIMA_NIGHT_MODE, 1, 21, 0, 7, 0) && holds(AUTOMATIC_CYCLES, 3));
    }

    @Test
    public void draftShutterSettingsPanelChangesUnitAndName() {
        Activity screen = open(1, DraftShutterModeActivity.class);
        // After the switch to percentages, a fan speed row reads 73%.
        assertTrue(percentAndRename(screen, "Hall").contains("Fan speed|73%|"));
    }

    // Heat distribution

    @Test
    public void heatDistributionFanOpensOnItsScreenWithLimitAndSpeeds() {
        // Mode 4 gives the heat distribution screen.
        Activity screen = open(4, HeatDistributionActivity.class);
        assertEquals("Bathroom", title(screen));
        assertEquals("Temperature limit: 16 °C|Fan speed below the limit: 1000 rpm|Fan speed above the limit: 1500 rpm|",
                texts(screen.findViewById(R.id.calima_heat_distribution_mode_root_frame)));
    }

    @Test
    public void heatDistributionTemperatureLimitIsSet() {
        Activity screen = open(4, HeatDistributionActivity.class);
        slideToTheTop(screen.findViewById(R.id.heat_distribution_temperature_seek_bar));
        // The top of the temperature slider writes 40 in the first byte. The pairs after it keep
        // 1000 and 1500 rpm, the speeds shown on opening, low byte first.
        waitFor(() -> holds(HEAT_DISTRIBUTOR, 40, 0xe8, 0x03, 0xdc, 0x05));
    }

    @Test
    public void heatDistributionSpeedsAreSetAndTestedUntilLeft() {
        Activity screen = open(4, HeatDistributionActivity.class);
        slideToTheTop(screen.findViewById(R.id.heat_distribution_below_seek_bar));
        // The below-limit speed becomes 2400 rpm and is test-run as a boost; the limit byte 16 and
        // the above-limit pair stay as they were.
        waitFor(() -> holds(HEAT_DISTRIBUTOR, 16, 0x60, 0x09, 0xdc, 0x05) && boosts(2400));
        assertEquals("Fan speed below the limit: 2400 rpm", ((TextView) screen.findViewById(R.id.heat_distribution_below_text)).getText().toString());
        slideToTheTop(screen.findViewById(R.id.heat_distribution_above_seek_bar));
        // Then the above-limit pair becomes 2400 rpm as well.
        waitFor(() -> holds(HEAT_DISTRIBUTOR, 16, 0x60, 0x09, 0x60, 0x09));
        leave();
        // Leaving ends the test boost.
        waitFor(() -> holds(SimulatedFans.CALIMA_BOOST, 0));
    }

    @Test
    public void heatDistributionSettingsPanelChangesUnitAndName() {
        Activity screen = open(4, HeatDistributionActivity.class);
        // 42% is the below-limit speed once shown in percent.
        assertTrue(percentAndRename(screen, "Hall").contains("Fan speed below the limit: 42%|"));
    }

    // Wall switch with extended runtime

    @Test
    public void wallSwitchFanOpensOnItsScreenWithTheSpeedInItsRange() {
        // Mode 2 gives the wall switch screen with extended runtime; its slider spans 2100 to 2400
        // rpm and starts at 2250.
        Activity screen = open(2, WallSwitchExtendedRuntimeActivity.class);
        assertEquals("Bathroom", title(screen));
        assertEquals(2250, ((SeekBar) screen.findViewById(R.id.fan_speed_seek_bar)).getProgress());
        assertEquals("2100 rpm", ((TextView) screen.findViewById(R.id.heat_distribution_above_seek_bar_lowest_amount_text)).getText().toString());
        assertEquals("2400 rpm", ((TextView) screen.findViewById(R.id.heat_distribution_above_seek_bar_highest_amount_text)).getText().toString());
    }

    @Test
    public void wallSwitchSliderSetsTheSpeedAndTestsItUntilLeft() {
        Activity screen = open(2, WallSwitchExtendedRuntimeActivity.class);
        slideToTheTop(screen.findViewById(R.id.fan_speed_seek_bar));
        waitFor(() -> holds(SimulatedFans.CALIMA_FAN_SPEEDS, 0x60, 0x09) && boosts(2400));
        leave();
        waitFor(() -> boosts(0));
    }

    @Test
    public void wallSwitchOptionsSetTheRunningTime() {
        Activity screen = open(2, WallSwitchExtendedRuntimeActivity.class);
        // Options is found by its visible text rather than an id; the plain wall switch screen
        // shows none.
        click(withText(screen.findViewById(android.R.id.content), "Options"));
        assertTrue(((CompoundButton) screen.findViewById(R.id.running_time_fifteen_minutes_radio_button)).isChecked());
        // The running-time options are shown without any sensitivity setting.
        assertEquals(-1, texts(screen.findViewById(android.R.id.content)).indexOf("Sensitivity"));
        click(screen.findViewById(R.id.running_time_thirty_minutes_radio_button));
        // With no delay set, the pair is 0 followed by the new running time, 30 minutes.
        waitFor(() -> holds(TIME_FUNCTIONS, 0, 30));
    }

    @Test
    public void wallSwitchScreenOpenedWithoutAFanReportsTheLostConnectionAndCloses() {
        // Built directly with only a unit extra, bypassing the device list and ModeActivity, so no
        // fan is connected.
        ActivityController<WallSwitchExtendedRuntimeActivity> screen =
                Robolectric.buildActivity(WallSwitchExtendedRuntimeActivity.class, new Intent().putExtra("unit", 1)).setup();
        // Kept so that closeScreens finds it already destroyed and skips it.
        mScreen = screen;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A dialog reporting the lost connection must be showing after 100 ms.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.pause().stop().destroy();
        assertTrue(screen.get().isDestroyed());
    }

    @Test
    public void wallSwitchSettingsPanelChangesUnitAndName() {
        Activity screen = open(2, WallSwitchExtendedRuntimeActivity.class);
        assertTrue(percentAndRename(screen, "Hall").contains("|Speed 100%|"));
    }

    // Wall switch without extended runtime

    @Test
    public void plainWallSwitchSliderStartsInItsRangeSetsTheSpeedAndTestsItUntilLeft() {
        SimulatedFans.install(SimulatedFans.Family.CALIMA);
        // high speed 1800 rpm, below the wall switch range
        SimulatedFans.calima().set(SimulatedFans.CALIMA_FAN_SPEEDS, 0x08, 0x07, 0xd6, 0x06, 0xe8, 0x03);
        // openInstalled keeps the speeds just set; open would install a fresh simulation.
        Activity screen = openInstalled(3, WallSwitchNoExtendedRuntimeActivity.class);
        assertNull(withText(screen.findViewById(android.R.id.content), "Options"));
        // A stored speed below the range starts the slider at the range's low end, 2100.
        assertEquals(2100, ((SeekBar) screen.findViewById(R.id.fan_speed_seek_bar)).getProgress());
        slideToTheTop(screen.findViewById(R.id.fan_speed_seek_bar));
        waitFor(() -> holds(SimulatedFans.CALIMA_FAN_SPEEDS, 0x60, 0x09) && boosts(2400));
        leave();
        waitFor(() -> boosts(0));
    }

    @Test
    public void plainWallSwitchSettingsPanelChangesUnitAndName() {
        Activity screen = open(3, WallSwitchNoExtendedRuntimeActivity.class);
        // Mode 3 shows the same speed text as mode 2 once in percent.
        assertTrue(percentAndRename(screen, "Hall").contains("|Speed 100%|"));
    }
}
