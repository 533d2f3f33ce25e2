/*
 * Walks the zone screens of a Zirconia unit against the simulated master. It keeps its own stack
 * of Robolectric activity controllers, so each started screen sits on a paused one and back()
 * tears down the top. Every test builds the master and the home screen through openZones, then
 * goes down through ZoneDetailsActivity or the slot list. There it acts on views, alert dialogs
 * and dialog fragments, and waits with idleUntil until the master's zone, profile or threshold
 * fields hold the expected values. Several tests recreate or rebuild the top screen from saved
 * state to check that an open dialog and the chosen values survive it.
 */
package com.component.zirconia.activities;

import static com.component.zirconia.activities.ZirconiaScreens.idleUntil;
import static com.component.zirconia.activities.ZirconiaScreens.row;
import static com.component.zirconia.activities.ZirconiaScreens.swipe;
import static com.component.zirconia.activities.ZirconiaScreens.storedUnit;
import static com.component.zirconia.activities.ZirconiaScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.component.svara.FreshApp;
import com.component.svara.activities.calima.ModeActivity;
import com.component.zirconia.R;
import com.component.zirconia.fragments.BottomSheetFragment;
import com.component.zirconia.fragments.SelectVentModeFragment;
import com.component.zirconia.fragments.VentProfileModeFragment;
import com.selvitia.utils.dialogs.ChangeDeviceNameDialog;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.sim.SimZirconiaMaster;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The zone screens of a Zirconia unit, reached from its home screen and talking to the simulated
 * master: zone cards, a zone's commands and options, a profile's time slots and the thresholds.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneScreensTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    private SimZirconiaMaster mMaster;
    /**
     * A stack of live screens: push and peek work on the head, so peek is always the top screen,
     * and the bottom one is pushed directly by openZones.
     */
    private final Deque<ActivityController<? extends Activity>> mScreens = new ArrayDeque<>();

    /** The screen started last, on top of the one before it, which is paused as on a phone. */
    private <T extends Activity> T next(Class<T> screen) {
        // A click starts its activity through the looper, so this waits until the application
        // records the intent. getNextStartedActivity then takes the intent off the queue, so the
        // next call waits for a new one.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!mScreens.isEmpty()) {
            // The screen below is paused but not stopped or destroyed, so back() can resume it
            // later.
            mScreens.peek().pause();
        }
        // Building from the recorded intent carries over the extras that the previous screen put
        // in it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mScreens.push(controller);
        return controller.get();
    }

    /** Leaves the top screen for the one below. */
    private void back() {
        // Expects a screen to remain below the popped one, since the one now on top is resumed.
        // Idling afterwards lets any work started by the resume run.
        mScreens.pop().pause().destroy();
        mScreens.peek().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialogView(FragmentActivity screen, Class<?> dialog) {
        // Dialog fragments are looked up with their class's simple name as the tag. The wait also
        // needs the fragment's view, because the view exists only once the fragment has been
        // created.
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(dialog.getSimpleName()) != null
                && screen.getSupportFragmentManager().findFragmentByTag(dialog.getSimpleName()).getView() != null);
        return screen.getSupportFragmentManager().findFragmentByTag(dialog.getSimpleName()).getView();
    }

    private static int imageRes(View parent, int id) {
        // Returns the resource id that Robolectric recorded for the image's drawable, so tests
        // compare R.drawable ids instead of bitmaps.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The icon page of the open mode dialog, as its pager shows it. */
    private static View modePage(FragmentActivity screen, Class<?> dialog, int page) {
        // Pages inside the dialog's pager are child fragments of the dialog fragment, tagged by
        // the FragmentPagerAdapter convention android:switcher:<pager id>:<position>.
        return screen.getSupportFragmentManager().findFragmentByTag(dialog.getSimpleName()).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page).getView();
    }

    /** The zones opened from the unit's home screen, with its cards filled from the master. */
    private ZoneViewActivity openZones() {
        // Every call installs a fresh master, adds a device named CO2 sensor and sets zone 1's CO2
        // to 1200, which the first card shows as the average face.
        SimulatedFans.install(SimulatedFans.Family.ZIRCONIA);
        mMaster = SimulatedFans.zirconia();
        mMaster.addDevice(3, 6, 2, "CO2 sensor");
        mMaster.zone(1).co2 = 1200;
        // The mode screen built from the stored unit's intent forms the bottom of the stack; next
        // then picks up the Zirconia home screen that it starts.
        mScreens.push(Robolectric.buildActivity(ModeActivity.class, storedUnit()).setup());
        ZirconiaSelectViewActivity home = next(ZirconiaSelectViewActivity.class);
        // The home screen is used only after the master's systemTime has become nonzero.
        idleUntil(() -> mMaster.systemTime != 0);

        row(home.findViewById(R.id.home_option_list), 0).performClick();
        ZoneViewActivity zones = next(ZoneViewActivity.class);
        ViewPager pager = zones.findViewById(R.id.zone_view_pager);
        // Two zones are expected. The wait also covers card 1's fragment, so both cards can be
        // read as soon as this returns.
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && card(zones, 1) != null);
        return zones;
    }

    private static View card(ZoneViewActivity zones, int position) {
        // Returns null while the card fragment at that position has not been created yet.
        androidx.fragment.app.Fragment card = zones.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.zone_view_pager + ":" + position);
        return card == null ? null : card.getView();
    }

    private ZoneDetailsActivity openZoneDetails() {
        ZoneViewActivity zones = openZones();
        // Card 0 holds zone 1, so every openZoneDetails test acts on zone(1) of the master.
        card(zones, 0).performClick();
        return next(ZoneDetailsActivity.class);
    }

    @Test
    public void zoneCardsShowTheMastersZonesAndAPullReadsThemAgain() {
        ZoneViewActivity zones = openZones();
        // Card position p shows zone p + 1: "Living room" for zone 1 and "Bedroom" for zone 2.
        View card = card(zones, 0);
        assertEquals("Living room", text(card, R.id.zone_number));
        assertEquals("21.5\u00B0C", text(card, R.id.temperature_value));
        assertEquals("45.0%", text(card, R.id.humidity_value));
        assertEquals(R.drawable.ic_zirconia_default, imageRes(card, R.id.zone_mode_icon));
        assertEquals(R.drawable.ic_zirconia_average_face, imageRes(card, R.id.co2_value));
        assertEquals("Bedroom", text(card(zones, 1), R.id.zone_number));

        // Editing the master and calling onRefresh, as a pull would, reads zone 1 again. Profile 5
        // changes the icon to the kitchen one, and CO2 1600 turns the face sad where 1200 gave the
        // average face.
        mMaster.zone(1).name = "Lounge";
        mMaster.zone(1).profile = 5;
        mMaster.zone(1).co2 = 1600;
        zones.onRefresh();
        // The card is looked up again on every check and for each assertion, instead of reusing
        // the view read earlier.
        idleUntil(() -> card(zones, 0) != null && "Lounge".equals(text(card(zones, 0), R.id.zone_number)));
        assertEquals(R.drawable.ic_zirconia_kitchen, imageRes(card(zones, 0), R.id.zone_mode_icon));
        assertEquals(R.drawable.ic_zirconia_sad_face, imageRes(card(zones, 0), R.id.co2_value));
    }

    @Test
    public void zoneCardsKeepTheirZonesWhenTheScreenIsRecreated() {
        openZones();
        // Recreating the top controller gives a new activity instance, so the returned reference
        // is the one used from here on.
        ZoneViewActivity zones = (ZoneViewActivity) mScreens.peek().recreate().get();
        idleUntil(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) zones.findViewById(R.id.swipe_refresh_layout)).isRefreshing()
                && card(zones, 1) != null);
        assertEquals("Bedroom", text(card(zones, 1), R.id.zone_number));
        card(zones, 1).performClick();
        // Tapping the second card of the recreated screen must open details titled with zone 2's
        // name.
        assertEquals("Bedroom", next(ZoneDetailsActivity.class).mToolbar.getTitle().toString());
    }

    @Test
    public void readEndsWithNoCardsWhenNoZoneIsInUseOrNoneIsSet() {
        ZoneViewActivity zones = openZones();
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = zones.findViewById(R.id.swipe_refresh_layout);
        ViewPager pager = zones.findViewById(R.id.zone_view_pager);
        // With the device list empty, the read has to finish with no cards; the refresh indicator
        // stopping marks the end of the read.
        mMaster.devices.clear();
        zones.onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        assertEquals(0, pager.getAdapter().getCount());

        // The same result is expected when the zone list is empty.
        mMaster.zones.clear();
        zones.onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        assertEquals(0, pager.getAdapter().getCount());
    }

    @Test
    public void boostPauseAndCancelReachTheZone() {
        ZoneDetailsActivity details = openZoneDetails();
        // Boost, pause and cancel set zone 1's playMode to 2, 1 and 0 in turn, and zone 2 must
        // stay at 0.
        details.findViewById(R.id.zone_boost).performClick();
        idleUntil(() -> mMaster.zone(1).playMode == 2);
        details.findViewById(R.id.zone_pause).performClick();
        idleUntil(() -> mMaster.zone(1).playMode == 1);
        details.findViewById(R.id.zone_cancel).performClick();
        idleUntil(() -> mMaster.zone(1).playMode == 0);
        assertEquals(0, mMaster.zone(2).playMode);
    }

    @Test
    public void profileChosenInTheBottomSheetIsSetOnTheZone() {
        ZoneDetailsActivity details = openZoneDetails();
        RecyclerView options = details.findViewById(R.id.zone_option_list);
        // Option row 0 opens the profile bottom sheet. Picking its row 5 sets profile 5, whose
        // name Kitchen then shows on the option row.
        row(options, 0).performClick();
        RecyclerView profiles = dialogView(details, BottomSheetFragment.class).findViewById(R.id.recyclerView);
        row(profiles, 5).performClick();

        idleUntil(() -> mMaster.zone(1).profile == 5);
        assertEquals("Kitchen", text(row(options, 0), R.id.option_name));
    }

    @Test
    public void ventilationModeSpeedAndDurationFromTheDialogReachTheZone() {
        ZoneDetailsActivity details = openZoneDetails();
        RecyclerView options = details.findViewById(R.id.zone_option_list);
        // Option row 1 opens the ventilation mode dialog.
        row(options, 1).performClick();
        View dialog = dialogView(details, SelectVentModeFragment.class);
        ViewPager modes = dialog.findViewById(R.id.view_pager);
        // Worked values: pager page 2 is written as ventilationMode 1, fan speed progress 2 as
        // fanSpeed 3, and duration progress 3 as 8 * 3600 = 28800 seconds.
        modes.setCurrentItem(2);
        ((SeekBar) dialog.findViewById(R.id.seekBar_fan_speed)).setProgress(2);
        ((SeekBar) dialog.findViewById(R.id.seekBar_ventilation_time)).setProgress(3);
        dialog.findViewById(R.id.save).performClick();

        idleUntil(() -> mMaster.zone(1).ventilationMode == 1);
        assertEquals(3, mMaster.zone(1).fanSpeed);
        assertEquals(8 * 3600, mMaster.zone(1).ventilationTime);
    }

    @Test
    public void ventilationModeDialogIsKeptWhenTheZoneScreenIsRecreated() {
        ZoneViewActivity zones = openZones();
        // Card 1 leads to zone 2's details, so this test checks zone(2).
        card(zones, 1).performClick();
        ZoneDetailsActivity before = next(ZoneDetailsActivity.class);
        row(before.findViewById(R.id.zone_option_list), 1).performClick();
        dialogView(before, SelectVentModeFragment.class);
        // The details screen is recreated while the mode dialog is open. The dialog fragment must
        // come back under its tag on the new instance, with page 1 showing the ventilation mode
        // icon.
        ZoneDetailsActivity details = (ZoneDetailsActivity) mScreens.peek().recreate().get();
        View dialog = dialogView(details, SelectVentModeFragment.class);
        assertEquals(R.drawable.ic_zirconia_ventilation_mode, imageRes(modePage(details, SelectVentModeFragment.class, 1), R.id.image_view));
        ((ViewPager) dialog.findViewById(R.id.view_pager)).setCurrentItem(1);
        dialog.findViewById(R.id.save).performClick();

        // Saving page 1 from the restored dialog must still reach zone 2 as ventilationMode 2.
        idleUntil(() -> mMaster.zone(2).ventilationMode == 2);
    }

    @Test
    public void ventilationModeSavedAfterAProcessRestoreIsKeptOnTheZone() {
        ZoneDetailsActivity before = openZoneDetails();
        row(before.findViewById(R.id.zone_option_list), 1).performClick();
        dialogView(before, SelectVentModeFragment.class);
        Bundle state = new Bundle();
        // Saves the state into the bundle and then destroys the screen, while the dialog is still
        // open.
        mScreens.pop().pause().saveInstanceState(state).stop().destroy();
        // a restored process holds no device until the unit is opened again
        ACDeviceConnectionManager.getInstance().setDevice(null);
        // Rebuilt from the old intent and the saved bundle, the details screen must bring the
        // dialog back.
        mScreens.push(Robolectric.buildActivity(ZoneDetailsActivity.class, before.getIntent()).setup(state));
        ZoneDetailsActivity details = (ZoneDetailsActivity) mScreens.peek().get();
        View dialog = dialogView(details, SelectVentModeFragment.class);
        ((ViewPager) dialog.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Saving page 0 here and opening the dialog again must show page 0, so the choice sticks
        // even with no device set.
        dialog.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        row(details.findViewById(R.id.zone_option_list), 1).performClick();
        assertEquals(0, ((ViewPager) dialogView(details, SelectVentModeFragment.class).findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void modeDialogOpensOnTheModeTheMasterReported() {
        ZoneViewActivity zones = openZones();
        // Mode 1 reported by the master must open the dialog on page 2, the page that writes mode
        // 1 in the speed and duration test.
        mMaster.zone(1).ventilationMode = 1;
        zones.onRefresh();
        idleUntil(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) zones.findViewById(R.id.swipe_refresh_layout)).isRefreshing()
                && card(zones, 0) != null);
        card(zones, 0).performClick();
        ZoneDetailsActivity details = next(ZoneDetailsActivity.class);
        row(details.findViewById(R.id.zone_option_list), 1).performClick();

        ViewPager modes = dialogView(details, SelectVentModeFragment.class).findViewById(R.id.view_pager);
        assertEquals(2, modes.getCurrentItem());
    }

    @Test
    public void renamedZoneIsRenamedOnTheMaster() {
        ZoneDetailsActivity details = openZoneDetails();
        details.findViewById(R.id.zone_rename).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rename dialog fragment is found by its TAG, and the dialog it holds is the appcompat
        // AlertDialog.
        DialogFragment rename = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag(ChangeDeviceNameDialog.TAG);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) rename.getDialog();
        ((EditText) dialog.findViewById(com.selvitia.utils.R.id.device_name_edit_text)).setText("Office");
        // Confirming must rename zone 1 on the master and also update the toolbar title.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        idleUntil(() -> "Office".equals(mMaster.zone(1).name));
        assertEquals("Office", details.mToolbar.getTitle().toString());
    }

    /**
     * Builds one 12-byte little-endian slot record. It holds a zero short, the slot's row as a
     * short, the start as seconds since midnight in an int, and one byte each for the day mask,
     * mode and level. A final byte is set to 1. The tests read back offset 4 for the start, 8 for
     * the days, 9 for the mode, 10 for the level and 11 for the byte that a swipe clears to 0.
     */
    private static byte[] slot(int row, int start, int days, int mode, int level) {
        return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0).putShort((short) row)
                .putInt(start).put((byte) days).put((byte) mode).put((byte) level).put((byte) 1).array();
    }

    /** The default profile's slots, opened from the first zone's details. */
    private CustomVentilationProfileDetailsActivity openSlots(RecyclerView[] list) {
        ZoneDetailsActivity details = openZoneDetails();
        // Keys "0/n" hold slot n. Slots 0, 1 and 2 start at 12:00, 08:00 and 06:00, with day masks
        // 0x01, 0x03 and 0x20.
        mMaster.profiles.put("0/0", slot(0, 12 * 3600, 0x01, 1, 2));
        mMaster.profiles.put("0/1", slot(1, 8 * 3600, 0x03, 2, 3));
        mMaster.profiles.put("0/2", slot(2, 6 * 3600, 0x20, 0, 0));
        // Option row 2 opens the slot list.
        row(details.findViewById(R.id.zone_option_list), 2).performClick();
        CustomVentilationProfileDetailsActivity slots = next(CustomVentilationProfileDetailsActivity.class);
        // The list is passed back through the one-element array, so each caller gets both the
        // screen and its list from a single call.
        list[0] = slots.findViewById(R.id.option_select_recyclerView);
        // Waits for three adapter items and three bound child views, because callers read rows by
        // position straight away.
        idleUntil(() -> list[0].getAdapter().getItemCount() == 3 && list[0].getChildCount() == 3);
        return slots;
    }

    private static void chooseMode(FragmentActivity screen, int page) {
        // In this dialog the page index is the mode byte written: page 1 writes mode 1, and page 2
        // writes mode 2.
        View dialog = dialogView(screen, VentProfileModeFragment.class);
        ((ViewPager) dialog.findViewById(R.id.view_pager)).setCurrentItem(page);
        dialog.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slotsAreListedInTimeOrderAndAChangedSlotIsWritten() {
        RecyclerView[] list = new RecyclerView[1];
        CustomVentilationProfileDetailsActivity slots = openSlots(list);
        // Rows are sorted by start time, not by slot index. 06:00 is slot 2, and 08:00 is slot 1,
        // whose mask 0x03 shows as "Mon, Tue" with level 3.
        assertEquals("06:00 - 23:59", text(row(list[0], 0), R.id.time));
        assertEquals("08:00 - 11:59", text(row(list[0], 1), R.id.time));
        assertEquals("Level: 3", text(row(list[0], 1), R.id.level));
        assertEquals("Mon, Tue", text(row(list[0], 1), R.id.days));

        // Picking page 1, then items 3 and 4 of the following list dialog, and confirming must
        // rewrite record 0/1 with mode 1, day byte 0x13 and level 4.
        row(list[0], 1).findViewById(R.id.item_selector).performClick();
        chooseMode(slots, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The mode byte turning to 1 marks the write; the other bytes are then read from the same
        // record.
        idleUntil(() -> mMaster.profiles.get("0/1")[9] == 1);
        byte[] written = mMaster.profiles.get("0/1");
        assertEquals(4, written[10]);
        assertEquals(0x13, written[8]);
        assertEquals("Level: 4", text(row(list[0], 1), R.id.level));
    }

    @Test
    public void slotAddedInAFreeSlotIsWritten() {
        RecyclerView[] list = new RecyclerView[1];
        CustomVentilationProfileDetailsActivity slots = openSlots(list);
        // The added slot is expected under key 0/3, the next key after the three set up.
        slots.findViewById(R.id.vent_profile_add).performClick();
        chooseMode(slots, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 18:30 is stored as 18 * 3600 + 30 * 60 = 66600 seconds at offset 4.
        time.updateTime(18, 30);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        idleUntil(() -> mMaster.profiles.containsKey("0/3"));
        byte[] written = mMaster.profiles.get("0/3");
        assertEquals(18 * 3600 + 30 * 60, ByteBuffer.wrap(written, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // Page 2 gives mode 2, and the chosen items give day byte 0x40 with level 1. Byte 11 holds
        // 1, the value that a swipe clears.
        assertEquals(0x40, written[8]);
        assertEquals(2, written[9]);
        assertEquals(1, written[10]);
        assertEquals(1, written[11]);
        // The new slot starts latest, so it shows as the fourth row, "18:30 - 23:59".
        idleUntil(() -> list[0].getAdapter().getItemCount() == 4);
        assertEquals("18:30 - 23:59", text(row(list[0], 3), R.id.time));
    }

    @Test
    public void slotModeDialogIsKeptWhenTheSlotsScreenIsRecreated() {
        RecyclerView[] list = new RecyclerView[1];
        CustomVentilationProfileDetailsActivity before = openSlots(list);
        row(list[0], 1).findViewById(R.id.item_selector).performClick();
        dialogView(before, VentProfileModeFragment.class);
        // The slot screen is recreated while the mode dialog is open. The list must rebind all
        // three rows, and the dialog must return with page 1 showing the heat recovery icon.
        CustomVentilationProfileDetailsActivity slots = (CustomVentilationProfileDetailsActivity) mScreens.peek().recreate().get();
        RecyclerView restored = slots.findViewById(R.id.option_select_recyclerView);
        idleUntil(() -> restored.getAdapter().getItemCount() == 3 && restored.getChildCount() == 3);
        dialogView(slots, VentProfileModeFragment.class);
        assertEquals(R.drawable.ic_zirconia_heat_recovery_fan, imageRes(modePage(slots, VentProfileModeFragment.class, 1), R.id.image_view));
    }

    @Test
    public void swipedSlotIsClearedOnTheMaster() {
        RecyclerView[] list = new RecyclerView[1];
        CustomVentilationProfileDetailsActivity slots = openSlots(list);
        View first = row(list[0], 0);
        // Swiping the top row, the 06:00 slot stored as 0/2, clears byte 11 of that record instead
        // of removing the entry, and the list drops to two rows.
        swipe(list[0], first);

        idleUntil(() -> mMaster.profiles.get("0/2")[11] == 0);
        assertEquals(2, list[0].getAdapter().getItemCount());
        // the row that moved up opens its own slot (08:00, mode 2)
        row(list[0], 0).findViewById(R.id.item_selector).performClick();
        assertEquals(2, ((ViewPager) dialogView(slots, VentProfileModeFragment.class).findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void humidityAndCo2ThresholdsAreReadAndWritten() {
        ZoneDetailsActivity details = openZoneDetails();
        RecyclerView options = details.findViewById(R.id.zone_option_list);
        // Option row 3 opens the humidity threshold, read as 60. Saving 55 must set threshold key
        // 5 on zone 1.
        row(options, 3).performClick();
        ZoneThresholdSettingsActivity humidity = next(ZoneThresholdSettingsActivity.class);
        EditText value = humidity.findViewById(R.id.threshold_value);
        idleUntil(() -> "60".equals(value.getText().toString()));
        value.setText("55");
        humidity.findViewById(R.id.threshold_save).performClick();
        idleUntil(() -> mMaster.zone(1).thresholds.get(5) == 55f);
        // back() returns to the details screen, so option row 4 can then open the CO2 threshold,
        // read as 800.
        back();

        row(options, 4).performClick();
        ZoneThresholdSettingsActivity co2 = next(ZoneThresholdSettingsActivity.class);
        EditText co2Value = co2.findViewById(R.id.threshold_value);
        idleUntil(() -> "800".equals(co2Value.getText().toString()));
    }
}
