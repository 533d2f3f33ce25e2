/*
 * Tests the Sky screen the way the multi-mode tests do: the simulated Sky family is installed
 * before each test, a record is stored, and the device list and ModeActivity lead to
 * SkyModeActivity. Tests check row labels and their alpha, the feature view each row opens, the
 * boost and pause buttons, the trigger line and the settings panel actions. Fan state is compared
 * through a local holds bound to the Sky, and the stored record is read through storedSky. All
 * screens are opened through MultiModeTest.open, so MultiModeTest's static teardown ends them.
 */
package com.component.svara.activities.calima;

import static com.component.svara.activities.calima.MultiModeTest.click;
import static com.component.svara.activities.calima.MultiModeTest.next;
import static com.component.svara.activities.calima.MultiModeTest.open;
import static com.component.svara.activities.calima.MultiModeTest.storeFan;
import static com.component.svara.activities.calima.MultiModeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.CompoundButton;
import android.widget.EditText;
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
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The Sky screen of a stored Sky fan, opened from the device list and driven against the
 * simulated Sky.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyModeTest {
    /**
     * Sky characteristic keys for holds; RESET repeats the key MultiModeTest uses.
     */
    private static final String PRESENCE_GAS = "7c4adc02-2f33-11e7-93ae-92361f002671";
    private static final String CONSTANT = "7c4adc03-2f33-11e7-93ae-92361f002671";
    private static final String TIMER = "7c4adc04-2f33-11e7-93ae-92361f002671";
    private static final String AIRING = "7c4adc05-2f33-11e7-93ae-92361f002671";
    private static final String PAUSE = "7c4adc06-2f33-11e7-93ae-92361f002671";
    private static final String RESET = "ff5f7c4f-2606-4c69-b360-15aaea58ad5f";
    /**
     * Same key form as MultiModeTest.storedFan: "0_" plus the address.
     */
    private static final String ID = "0_" + SimulatedFans.SKY_ADDRESS;

    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    @Before
    public void installSky() {
        // Installing before every test lets a test change the fan's values before openStoredSky,
        // as theScreenOpensWithTheFansState does.
        SimulatedFans.install(SimulatedFans.Family.SKY);
    }

    @After
    public void closeScreens() {
        new MultiModeTest().closeScreens();
    }

    /** Stores the simulated Sky in rpm, taps its row in the device list, and follows to its screen. */
    private static SkyModeActivity openStoredSky() {
        // Unit 1 is rpm; the PIN is the simulated stored PIN instead of a parsed serial, and the
        // device list is opened through open, so teardown ends it too.
        storeFan("Aviant", SimulatedFans.SKY_ADDRESS, SimulatedFans.STORED_PIN, 1);
        DeviceListActivity list = open(DeviceListActivity.class, null);
        RecyclerView rows = list.findViewById(com.selvitia.wrapper.R.id.device_select_recyclerView);
        waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0)
                .findViewById(com.selvitia.wrapper.R.id.device_select_item_selector).isEnabled());
        rows.getChildAt(0).findViewById(com.selvitia.wrapper.R.id.device_select_item_selector).performClick();
        ModeActivity mode = open(ModeActivity.class, next());
        waitFor(() -> shadowOf(mode).peekNextStartedActivity() != null);
        Intent screen = next();
        // Fails at once if ModeActivity chose a screen other than the Sky one.
        assertEquals(SkyModeActivity.class.getName(), screen.getComponent().getClassName());
        SkyModeActivity sky = open(SkyModeActivity.class, screen);
        waitFor(() -> sky.getSkyModeView() != null);
        return sky;
    }

    private static SvaraDevice storedSky() {
        return SvaraDatabaseStorage.getInstance(RuntimeEnvironment.getApplication()).readAddedDevice(ID);
    }

    private static View row(Activity screen, int position) {
        // Same scroll, idle and lookup as MultiModeTest.row, but on the Sky list; a position not
        // laid out throws at itemView.
        RecyclerView list = screen.findViewById(R.id.sky_mode_recycler_view);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String title(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.pax_toolbar_top)).getTitle().toString();
    }

    private static boolean holds(String characteristic, int... expected) {
        // Binds the shared byte-prefix comparison to the simulated Sky.
        return MultiModeTest.holds(SimulatedFans.sky(), characteristic, expected);
    }

    /** Drags the slider of the open feature view to its right end and lets go. */
    private static void slideToTheTop(Activity screen, int id) {
        View slider = screen.findViewById(id);
        long now = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // Same drag as the rightward case of MultiModeTest.slide, but without pressing back; the
        // caller returns to the list.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, slider.getWidth() * 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slider.getWidth() * 2f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void theScreenOpensWithTheFansState() {
        // The set calls are chained, so boost and pause are both on before the screen reads the
        // fan.
        SimulatedFans.sky().set(SimulatedFans.SKY_BOOST, 1, 0xd0, 0x07, 0x0f, 0).set(PAUSE, 1, 0x0f);
        SkyModeActivity screen = openStoredSky();
        assertEquals("Living room", title(screen));
        assertTrue(((CompoundButton) screen.findViewById(R.id.sky_mode_boost_button)).isChecked());
        assertTrue(((CompoundButton) screen.findViewById(R.id.sky_mode_pause_button)).isChecked());
        // on: humidity, constant speed, light (presence); off: timer, air quality (gas), airing
        float[] alpha = {0.5f, 1f, 1f, 1f, 0.5f, 0.5f, 1f};
        String[] names = {"Timer", "Humidity", "Constant speed", "Light sensor", "Air quality", "Airing", "Pause"};
        for (int i = 0; i < names.length; i++) {
            TextView name = row(screen, i).findViewById(R.id.text_view);
            assertEquals(names[i], name.getText().toString());
            // Alpha shows whether a feature is on: 1 when on, 0.5 when off; the delta of 0 demands
            // exact values, and the message names the failing row.
            assertEquals(names[i], alpha[i], name.getAlpha(), 0f);
        }
    }

    @Test
    public void eachFeatureOpensItsViewAndItsChangesReachTheFan() {
        SkyModeActivity screen = openStoredSky();
        // per row: the view's title, and the slider moved to its top (the last one shown)
        String[] titles = {"Timer", "Humidity", "Constant speed", "Light sensor", "Air quality", "Airing", "Pause"};
        // Indexed like titles; the ids differ because the feature views show different numbers of
        // sliders.
        int[] sliders = {R.id.sky_feature_seek_bar_3, R.id.sky_feature_seek_bar_2, R.id.sky_feature_seek_bar_1,
                R.id.sky_feature_seek_bar_1, R.id.sky_feature_seek_bar_1, R.id.sky_feature_seek_bar_3,
                R.id.sky_feature_seek_bar_1};
        for (int i = 0; i < titles.length; i++) {
            click(row(screen, i));
            assertEquals(titles[i], title(screen));
            View onOff = screen.findViewById(R.id.sky_feature_switch);
            // Some feature views hide the switch; it is clicked only when shown, inverting that
            // feature's state.
            if (onOff.getVisibility() == View.VISIBLE) {
                click(onOff);
            }
            slideToTheTop(screen, sliders[i]);
            screen.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The title check confirms the list is back before the next row is clicked.
            assertEquals("Living room", title(screen));
        }
        // switches flipped, speeds at 1675 rpm, levels at 3; the pause length (60 min) is used by the next pause
        waitFor(() -> holds(TIMER, 15, 1, 15, 0x8b, 0x06)
                && holds(SimulatedFans.SKY_HUMIDITY, 0, 3, 0x8b, 0x06)
                && holds(CONSTANT, 0, 0x8b, 0x06)
                && holds(PRESENCE_GAS, 0, 3, 1, 3)
                && holds(AIRING, 1, 12, 0, 0x8b, 0x06));
        // The clicked switches inverted the rows' states: humidity, at 1 on a fresh fan, is now at
        // 0.5, and the timer, at 0.5, is now at 1.
        assertEquals(0.5f, ((TextView) row(screen, 1).findViewById(R.id.text_view)).getAlpha(), 0f);
        assertEquals(1f, ((TextView) row(screen, 0).findViewById(R.id.text_view)).getAlpha(), 0f);
        click(screen.findViewById(R.id.sky_mode_pause_button));
        waitFor(() -> holds(PAUSE, 1, 60));
    }

    @Test
    public void boostAndPauseStartAndStop() {
        SkyModeActivity screen = openStoredSky();
        CompoundButton boost = screen.findViewById(R.id.sky_mode_boost_button);
        CompoundButton pause = screen.findViewById(R.id.sky_mode_pause_button);
        // Pause is pressed while boost runs; stopping boost afterwards leaves pause checked, and
        // the last click clears pause alone.
        click(boost);
        waitFor(() -> holds(SimulatedFans.SKY_BOOST, 1, 0xc4, 0x09, 0x58, 0x02));
        click(pause);
        waitFor(() -> holds(PAUSE, 1, 30));
        click(boost);
        waitFor(() -> holds(SimulatedFans.SKY_BOOST, 0, 0xc4, 0x09, 0x58, 0x02));
        assertFalse(boost.isChecked());
        assertTrue(pause.isChecked());
        click(pause);
        waitFor(() -> holds(PAUSE, 0, 60));
        assertFalse(pause.isChecked());
    }

    @Test
    public void theTriggerAndSpeedLineFollowsTheFan() {
        SkyModeActivity screen = openStoredSky();
        waitFor(() -> "Current trigger 0 at 1200 rpm".equals(text(screen, R.id.sky_mode_current_trigger)));
        SimulatedFans.sky().set(SimulatedFans.SENSOR, 0, 0x23, 0x32, 0, 0x0a, 0, 0x64, 0, 0x08, 0x07);
        // The line follows new sensor data while the screen stays open.
        waitFor(() -> "Current trigger 3 at 1800 rpm".equals(text(screen, R.id.sky_mode_current_trigger)));
    }

    @Test
    public void theChosenUnitIsStoredAndShown() {
        SkyModeActivity screen = openStoredSky();
        click(screen.findViewById(R.id.toolbar_settings_button_core));
        click(screen.findViewById(R.id.show_lps));
        // The stored unit and the on-screen line are required together; the reading shown as 1200
        // rpm before is now shown as 13 l/s.
        waitFor(() -> storedSky().getUnitType() == 2
                && "Current trigger 0 at 13 l/s".equals(text(screen, R.id.sky_mode_current_trigger)));
    }

    @Test
    public void renameChangesTheFanTheStoreAndTheTitle() {
        SkyModeActivity screen = openStoredSky();
        click(screen.findViewById(R.id.toolbar_settings_button_core));
        click(screen.findViewById(R.id.device_settings_change_name_button));
        // The rename dialog is an androidx AlertDialog, so it is taken as the latest dialog of any
        // kind and cast.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.selvitia.utils.R.id.device_name_edit_text)).setText("Kitchen");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "Kitchen".equals(SimulatedFans.sky().getText(SimFan.FAN_DESCRIPTION))
                && "Kitchen".equals(title(screen)));
        assertEquals("Kitchen", storedSky().getDisplayName());
    }

    private static void confirm() {
        // Presses the positive button of the latest framework AlertDialog, as
        // SettingsPanelTest.confirm does.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void resetValuesResetsTheFanAndClosesTheScreen() {
        SkyModeActivity screen = openStoredSky();
        click(screen.findViewById(R.id.toolbar_settings_button_core));
        click(screen.findViewById(R.id.device_settings_reset_values_button));
        confirm();
        waitFor(screen::isFinishing);
        // Only the first reset byte is compared: 85 after reset values, 0x88 after a device reset.
        assertTrue(holds(RESET, 85));
    }

    @Test
    public void resetDeviceResetsTheFanForgetsItAndRestartsTheApp() {
        SkyModeActivity screen = openStoredSky();
        click(screen.findViewById(R.id.toolbar_settings_button_core));
        click(screen.findViewById(R.id.device_settings_reset_button));
        confirm();
        waitFor(screen::isFinishing);
        assertTrue(holds(RESET, 0x88));
        assertNull(storedSky());
        // next pops the oldest queued intent; openStoredSky already consumed the ModeActivity and
        // SkyModeActivity intents, so this one was started by the reset.
        assertEquals(DeviceListActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void deleteForgetsTheFanAndRestartsTheApp() {
        SkyModeActivity screen = openStoredSky();
        click(screen.findViewById(R.id.toolbar_settings_button_core));
        click(screen.findViewById(R.id.device_settings_delete_button));
        confirm();
        waitFor(screen::isFinishing);
        assertNull(storedSky());
        assertEquals(DeviceListActivity.class.getName(), next().getComponent().getClassName());
    }
}
