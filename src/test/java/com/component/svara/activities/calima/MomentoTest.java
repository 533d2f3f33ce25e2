/*
 * Drives the Momento screens of a stored unit against the simulated Momento. startHeater seeds the
 * unit's heat level and two schedule slots, stores the unit, taps it in DeviceListActivity and
 * follows ModeActivity to the heater; openHeater also waits until the heater has read the unit.
 * Tests then walk to the schedule, picker, edit and settings screens through the Intents each
 * screen starts, using this class's own next, open, waitFor and click helpers. They check the
 * bytes the unit ends up holding. mUnit is set by startHeater and read by slot and by the tests.
 */
package com.component.svara.activities.calima;

import static com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.component.svara.FreshApp;
import com.component.svara.R;
import com.component.svara.activities.calima.momento.CalimaSyncFragement;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.module.business.models.SvaraDevice;
import com.selvitia.wrapper.acdeviceconnection.connection.Control;
import com.selvitia.wrapper.acdeviceconnection.sim.SimFan;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;
import com.selvitia.wrapper.activity.DeviceListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The Momento screens of a stored Momento unit, opened from the device list and driven against the
 * simulated unit, which holds two schedule slots.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentoTest {
    /**
     * UUIDs of the unit's pairing and reset characteristics, read straight from mUnit.
     */
    private static final String CALIMA_SYNC = "75430504-d8c7-11e6-88f3-8fb4792b4153";
    private static final String RESET = "7543050c-d8c7-11e6-88f3-8fb4792b4153";
    /**
     * Key of the stored Momento record; the tests read the record back by it, and after reset
     * expect it gone.
     */
    private static final String MOMENTO_ID = "0_" + SimulatedFans.MOMENTO_ADDRESS;

    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    private SimFan mUnit;

    /**
     * The given address serves as both device id and address.
     */
    private static void store(String address, String name, String displayName, int pin) {
        SvaraDevice fan = new SvaraDevice();
        fan.setDeviceId(address);
        fan.setAddress(address);
        fan.setName(name);
        fan.setDisplayName(displayName);
        fan.setPin(pin);
        // generateId runs before the write, giving the record the key that MOMENTO_ID reads for
        // the Momento.
        fan.generateId(fan);
        SvaraDatabaseStorage.getInstance(RuntimeEnvironment.getApplication()).writeAddedDevice(fan);
    }

    /**
     * Stores the simulated Momento (heat level 3; slot 3 Mon-Fri 07:30-09:30, its last slot, 27,
     * every day 22:00-01:00), and after it a Calima-type fan if asked, taps the Momento in the device list and
     * returns the heater screen once it has read the unit.
     */
    private MomentoHeatActivity openHeater(boolean withCalima) {
        MomentoHeatActivity heater = startHeater(withCalima);
        // 1300 ms of looper time for the heater to read the unit; the schedule button being
        // enabled is taken as the sign that the read is done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        waitFor(() -> heater.findViewById(R.id.scheduleEvtBtn).isEnabled());
        return heater;
    }

    /** As openHeater, but returns the heater screen before it has read the unit. */
    private MomentoHeatActivity startHeater(boolean withCalima) {
        SimulatedFans.install(SimulatedFans.Family.MOMENTO);
        mUnit = SimulatedFans.momento();
        // Heat level 3, which the heater shows as 80%.
        mUnit.set(SimulatedFans.MOMENTO_HEAT, 3, 0, 0, 0);
        mUnit.setSlot(3, 1, 0x1f, 7, 30, 9, 30).setSlot(27, 1, 0x7f, 22, 0, 1, 0);
        // The Momento is stored first; the row tapped below is row 0, expected to be this unit.
        store(SimulatedFans.MOMENTO_ADDRESS, "Pax Momento", "Hallway", SimulatedFans.STORED_PIN);
        if (withCalima) {
            // The pairing test expects the unit to receive this pin.
            store(SimulatedFans.CALIMA_ADDRESS, "Pulsar", "Bathroom", 12345678);
        }
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(com.selvitia.wrapper.R.id.device_select_recyclerView);
        waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0)
                .findViewById(com.selvitia.wrapper.R.id.device_select_item_selector).isEnabled());
        rows.getChildAt(0).findViewById(com.selvitia.wrapper.R.id.device_select_item_selector).performClick();
        ModeActivity mode = Robolectric.buildActivity(ModeActivity.class, next()).setup().get();
        // ModeActivity's next started Intent, the heater, is built by open.
        waitFor(() -> shadowOf(mode).peekNextStartedActivity() != null);
        return open(MomentoHeatActivity.class);
    }

    /**
     * Adds a slot from 18:15 on the schedule screen, taps the given weekday rows in turn and
     * saves; returns the picker screen.
     */
    private MomentoSchedulePickerView saveNewSlotAt1815(MomentoScheduleActivity schedule, int... weekdayRows) {
        // The time comes from the time picker; the first picker row leads to the weekdays screen.
        click(schedule.findViewById(R.id.addNewEventBtn));
        MomentoSchedulePickerView picker = open(MomentoSchedulePickerView.class);
        setTime(picker.findViewById(R.id.simpleTimePicker), 18, 15);
        clickRow(picker.findViewById(R.id.listViewPicker), 0);
        MomentoWeekdays weekdays = open(MomentoWeekdays.class);
        for (int row : weekdayRows) {
            clickRow(weekdays.findViewById(R.id.listView), row);
        }
        // The weekdays screen is finished by hand so the picker is on top again before saving.
        weekdays.finish();
        click(picker.findViewById(R.id.saveBtn));
        return picker;
    }

    private static Intent next() {
        // getNextStartedActivity removes the Intent it returns, so each call yields a later start,
        // and null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the screen the app started last, checking it is the expected one. */
    private static <T extends Activity> T open(Class<T> screen) {
        // Fails if the app started some other screen; the idle afterwards lets the screen's first
        // posted work run.
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) {
        // idleUntil gets the condition only after 100 ms of looper time; a false result fails the
        // test instead of returning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(idleUntil(condition));
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void clickRow(ListView list, int position) {
        // getChildAt counts laid-out children, so the position is right only for rows on screen,
        // as the first rows here are.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Presses the button of the dialog once one shows. */
    private static void pressDialogButton(int which) {
        // The dialog must be both created and showing before its button is pressed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts of the row's text views, in order. */
    private static String rowText(ListView list, int position) {
        ViewGroup row = (ViewGroup) list.getChildAt(position);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Only direct TextView children count; each text is followed by '|', so the result
            // ends with '|'.
            if (row.getChildAt(i) instanceof TextView) {
                sb.append(((TextView) row.getChildAt(i)).getText()).append('|');
            }
        }
        return sb.toString();
    }

    private MomentoScheduleActivity openSchedule(MomentoHeatActivity heater) {
        click(heater.findViewById(R.id.scheduleEvtBtn));
        return open(MomentoScheduleActivity.class);
    }

    private static Activity openSettings(MomentoHeatActivity heater) {
        click(heater.findViewById(R.id.toolbar_settings_button_core));
        return open(MomentoSettingScreen.class);
    }

    private static void setTime(TimePicker picker, int hour, int minute) {
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    /** The first 6 bytes of the unit's slot: number, active, weekdays, start h, start m, end h. */
    private byte[] slot(int number) {
        // Bytes beyond the sixth are dropped, so comparisons ignore the rest of the slot.
        return Arrays.copyOf(mUnit.slot(number), 6);
    }

    @Test
    public void opensOnTheHeaterWithTheUnitsLevel() {
        MomentoHeatActivity heater = openHeater(false);
        // Level 3 read from the unit shows as 80%.
        assertEquals("Current Heating Lvl: 80%", ((TextView) heater.findViewById(R.id.CurrentHeatLvlTxt)).getText().toString());
        assertEquals(80, ((SeekBar) heater.findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void seekBarSetsTheHeatLevelAlsoBackToTheOneRead() {
        MomentoHeatActivity heater = openHeater(false);
        ((SeekBar) heater.findViewById(R.id.seekbar)).setProgress(30);
        // 30% on the bar is written as level 1.
        waitFor(() -> mUnit.getInt(SimulatedFans.MOMENTO_HEAT) == 1);
        ((SeekBar) heater.findViewById(R.id.seekbar)).setProgress(70);
        // Going back to 3, the level first read, must still be written to the unit.
        waitFor(() -> mUnit.getInt(SimulatedFans.MOMENTO_HEAT) == 3);
    }

    @Test
    public void seekBarMovedBeforeTheLevelIsReadSetsTheHeatLevel() {
        // startHeater does not wait for the read, so this move comes before the read completes and
        // must still reach the unit.
        MomentoHeatActivity heater = startHeater(false);
        ((SeekBar) heater.findViewById(R.id.seekbar)).setProgress(30);
        waitFor(() -> mUnit.getInt(SimulatedFans.MOMENTO_HEAT) == 1);
    }

    @Test
    public void scheduleListsTheSlotsTheUnitHolds() {
        MomentoScheduleActivity schedule = openSchedule(openHeater(false));
        ListView list = schedule.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // Slot 3's weekdays are listed from Fri to Mon and slot 27's from Mon to Sun; the 22:00 to
        // 01:00 slot crosses midnight and counts 3 h.
        assertEquals("07|:|30| – |09|:|30|2| h|Fri Thur Wed Tue Mon|", rowText(list, 0));
        assertEquals("22|:|00| – |01|:|00|3| h|Mon Tue Wed Thur Fri Sat Sun|", rowText(list, 1));
    }

    @Test
    public void addingASlotWritesItWithItsWeekdaysToAFreeSlotAndTheNextStartsOnEveryDay() {
        MomentoScheduleActivity schedule = openSchedule(openHeater(false));
        // Weekday rows 1 and 3 are picked; row 0 is Everyday, as the unchecking test uses it.
        MomentoSchedulePickerView picker = saveNewSlotAt1815(schedule, 1, 3);
        // slot 0 is the first one not in use: the unit gets it active, Mon + Wed, 18:15 to 19:15
        waitFor(() -> !mUnit.writes(SimFan.MOMENTO_SLOT).isEmpty());
        assertArrayEquals(new byte[]{0, 1, 5, 18, 15, 19, 1, 0}, mUnit.writes(SimFan.MOMENTO_SLOT).get(0));
        // the unit's slots are read again, then the screen confirms and closes
        pressDialogButton(AlertDialog.BUTTON_NEUTRAL);
        // Confirming with the neutral button must finish the picker.
        assertTrue(picker.isFinishing());
        // the unit keeps its last slot beside the new one
        waitFor(() -> Control.getInstance().getActiveSlots().size() == 3);

        click(schedule.findViewById(R.id.addNewEventBtn));
        // This second slot gets no weekday picked.
        MomentoSchedulePickerView next = open(MomentoSchedulePickerView.class);
        setTime(next.findViewById(R.id.simpleTimePicker), 21, 40);
        click(next.findViewById(R.id.saveBtn));
        // saved once the unit's slots are read again
        waitFor(() -> next.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
        // The second write's weekday byte is 0x7f, every day, since no day was picked.
        assertEquals(0x7f, mUnit.writes(SimFan.MOMENTO_SLOT).get(1)[2]);
    }

    @Test
    public void uncheckingEverydayThenTheLastCheckedDayLeavesNoDayAndTheSlotRunsEveryDay() {
        // Monday, Everyday, Everyday off, Monday off
        saveNewSlotAt1815(openSchedule(openHeater(false)), 1, 0, 0, 1);
        waitFor(() -> !mUnit.writes(SimFan.MOMENTO_SLOT).isEmpty());
        // With no day left checked, the slot is written for every day, 0x7f.
        assertEquals(0x7f, mUnit.writes(SimFan.MOMENTO_SLOT).get(0)[2]);
        pressDialogButton(AlertDialog.BUTTON_NEUTRAL);
        waitFor(() -> Control.getInstance().getActiveSlots().size() == 3);
    }

    @Test
    public void editingASlotMovesItsTimesAndKeepsItsWeekdays() {
        MomentoScheduleActivity schedule = openSchedule(openHeater(false));
        clickRow(schedule.findViewById(R.id.list), 0);
        MomentoEditScheduleActivity edit = open(MomentoEditScheduleActivity.class);
        // 900 ms lets the edit screen load the slot's times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // End hour 9 comes from slot 3's 09:30 end.
        assertEquals(9, ((TimePicker) edit.findViewById(R.id.simpleTimePicker2)).getHour());
        setTime(edit.findViewById(R.id.simpleTimePicker), 6, 30);
        click(edit.findViewById(R.id.saveBtn));
        // Slot number 3, its active flag and the Mon-Fri mask 0x1f stay; the start moves to 06:30
        // and the end hour byte becomes 7.
        waitFor(() -> Arrays.equals(new byte[]{3, 1, 0x1f, 6, 30, 7}, slot(3)));
        pressDialogButton(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(edit.isFinishing());
    }

    /** Swipes the row sideways across the list, as a finger would. */
    private static void swipeAway(ListView list, int position) {
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down near the left edge, move to the middle 50 ms later, up near the right edge 100 ms
        // after the down; the caller idles afterwards.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
    }

    @Test
    public void swipingARowAwayDeletesItsSlot() {
        MomentoScheduleActivity schedule = openSchedule(openHeater(false));
        ListView list = schedule.findViewById(R.id.list);
        swipeAway(list, 0);
        // The swiped row was slot 3, whose active byte drops to 0.
        waitFor(() -> mUnit.slot(3)[1] == 0);
        assertEquals(1, list.getCount());
        assertEquals("22|:|00| – |01|:|00|3| h|Mon Tue Wed Thur Fri Sat Sun|", rowText(list, 0));
        // The swipe must not open the edit screen the way a tap on the row does.
        assertNull(shadowOf(schedule).peekNextStartedActivity());
        // the unit's slots are read again
        waitFor(() -> Control.getInstance().getActiveSlots().size() == 1);
    }

    @Test
    public void anAddScreenLeftWithoutSavingStaysQuietWhenTheSlotsAreReadAgain() {
        MomentoScheduleActivity schedule = openSchedule(openHeater(false));
        click(schedule.findViewById(R.id.addNewEventBtn));
        // The picker runs its lifecycle down without saving.
        Robolectric.buildActivity(MomentoSchedulePickerView.class, next()).setup().pause().stop().destroy();
        swipeAway(schedule.findViewById(R.id.list), 0);
        waitFor(() -> Control.getInstance().getActiveSlots().size() == 1);
        // The slot read count must return to 0 before the check that no alert dialog appeared.
        waitFor(() -> Control.getInstance().getTotalSlotRead() == 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void renameChangesTheUnitsDescriptionAndTheStoredName() {
        Activity settings = openSettings(openHeater(false));
        // Settings row 0 is rename; its dialog's view is the name field.
        clickRow(settings.findViewById(R.id.listView), 0);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Porch");
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Porch".equals(mUnit.getText(SimFan.FAN_DESCRIPTION))
                && "Porch".equals(SvaraDatabaseStorage.getInstance(settings).readAddedDevice(MOMENTO_ID).getDisplayName()));
    }

    @Test
    public void pairingWithAStoredFanSendsItsAddressAndPinAndNoneClearsIt() {
        Activity settings = openSettings(openHeater(true));
        clickRow(settings.findViewById(R.id.listView), 1);
        CalimaSyncFragement sync = open(CalimaSyncFragement.class);
        ListView fans = sync.findViewById(R.id.list);
        // Row 0 is None; the stored Calima appears by its display name.
        assertEquals(Arrays.asList("None", "Bathroom"), Arrays.asList(fans.getItemAtPosition(0), fans.getItemAtPosition(1)));
        clickRow(fans, 1);
        // activated, the fan's address, status, 0, its pin 12345678
        byte[] paired = {1, (byte) 0xc0, 0, 0, 0, 0, 1, 0, 0, 0x00, (byte) 0xbc, 0x61, 0x4e};
        waitFor(() -> Arrays.equals(paired, mUnit.get(CALIMA_SYNC)));
        pressDialogButton(AlertDialog.BUTTON_NEUTRAL);
        // The pairing is also recorded in shared preferences.
        assertTrue(SharedPreferencesManager.getInstance().isDevicePairedCalima());

        clickRow(settings.findViewById(R.id.listView), 1);
        clickRow(open(CalimaSyncFragement.class).findViewById(R.id.list), 0);
        // None writes 13 zero bytes, the length of the pairing record, and clears the preference.
        waitFor(() -> Arrays.equals(new byte[13], mUnit.get(CALIMA_SYNC)));
        pressDialogButton(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(SharedPreferencesManager.getInstance().isDevicePairedCalima());
    }

    @Test
    public void resetResetsTheUnitForgetsItAndRestartsTheApp() {
        Activity settings = openSettings(openHeater(false));
        // Settings row 2 is reset; the neutral button confirms it.
        clickRow(settings.findViewById(R.id.listView), 2);
        pressDialogButton(AlertDialog.BUTTON_NEUTRAL);
        waitFor(() -> settings.isFinishing());
        // (byte) 0x88 is -120, so this passes only if getInt returns the stored byte
        // sign-extended.
        assertEquals((byte) 0x88, mUnit.getInt(RESET));
        assertNull(SvaraDatabaseStorage.getInstance(settings).readAddedDevice(MOMENTO_ID));
        // After the reset, the app starts over at the device list.
        assertEquals(DeviceListActivity.class.getName(), next().getComponent().getClassName());
    }
}
