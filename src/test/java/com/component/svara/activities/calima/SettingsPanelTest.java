/*
 * Tests the settings panel opened from the multi-mode toolbar: unit choice, rename, reset values,
 * reset device and delete. It reuses MultiModeTest's static helpers to open the installed fan.
 * Results are read from three places: the simulated fan's characteristics, the stored record read
 * back through storedFan, and the intents the app queues.
 */
package com.component.svara.activities.calima;

import static com.component.svara.activities.calima.MultiModeTest.BASIC_OPTIONS;
import static com.component.svara.activities.calima.MultiModeTest.RESET;
import static com.component.svara.activities.calima.MultiModeTest.click;
import static com.component.svara.activities.calima.MultiModeTest.holds;
import static com.component.svara.activities.calima.MultiModeTest.next;
import static com.component.svara.activities.calima.MultiModeTest.openInstalledFan;
import static com.component.svara.activities.calima.MultiModeTest.row;
import static com.component.svara.activities.calima.MultiModeTest.storedFan;
import static com.component.svara.activities.calima.MultiModeTest.texts;
import static com.component.svara.activities.calima.MultiModeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.component.svara.FreshApp;
import com.component.svara.R;
import com.selvitia.wrapper.acdeviceconnection.sim.SimFan;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;
import com.selvitia.wrapper.activity.DeviceListActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device settings panel of the multi-mode screen (toolbar settings button), against the
 * simulated fan and the device store.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    @After
    public void closeScreens() {
        // closeScreens uses only MultiModeTest's static list, so a fresh instance ends the screens
        // this class opened.
        new MultiModeTest().closeScreens();
    }

    private static Activity openSettings() {
        Activity screen = openInstalledFan();
        // The panel opens on the same activity, so its buttons are looked up on the returned
        // screen.
        click(screen.findViewById(R.id.toolbar_settings_button_core));
        return screen;
    }

    /** Answers Yes in the confirmation the settings panel shows. */
    private static void confirm() {
        // Takes the latest framework AlertDialog that Robolectric tracked; the rename dialog is an
        // androidx one, so it is fetched through ShadowDialog instead.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void assertAppRestartedOnItsList() {
        // next pops the oldest queued intent; openStoredFan has already consumed the ModeActivity
        // and MultiModeActivity intents, so the one popped here was started by the settings
        // action.
        assertEquals(DeviceListActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void chosenUnitIsStoredAndShown() {
        Activity screen = openSettings();
        click(screen.findViewById(R.id.show_lps));
        // Unit type 2 is the l/s choice; after going back, the basic fan-speed row reads 10 l/s
        // where it read 1000 rpm.
        waitFor(() -> storedFan().getUnitType() == 2);
        screen.onBackPressed();
        assertEquals("Fan speed|10 l/s|", texts(row(screen, BASIC_OPTIONS + 1)));
    }

    @Test
    public void unitChosenBackIsStoredAgain() {
        Activity screen = openSettings();
        click(screen.findViewById(R.id.show_lps));
        waitFor(() -> storedFan().getUnitType() == 2);
        click(screen.findViewById(R.id.show_rpm));
        // Unit 1 is the rpm value storeFan first wrote, so this shows that switching back also
        // reaches the store.
        waitFor(() -> storedFan().getUnitType() == 1);
    }

    @Test
    public void renameChangesTheFanAndTheStore() {
        Activity screen = openSettings();
        click(screen.findViewById(R.id.device_settings_change_name_button));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.selvitia.utils.R.id.device_name_edit_text)).setText("Kitchen");
        // The wait requires both the fan's description and the toolbar title to change; the stored
        // display name is checked only after both have.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "Kitchen".equals(SimulatedFans.calima().getText(SimFan.FAN_DESCRIPTION))
                && "Kitchen".equals(((Toolbar) screen.findViewById(R.id.pax_toolbar_top)).getTitle().toString()));
        assertEquals("Kitchen", storedFan().getDisplayName());
    }

    @Test
    public void resetValuesResetsTheFanAndClosesTheScreen() {
        Activity screen = openSettings();
        click(screen.findViewById(R.id.device_settings_reset_values_button));
        confirm();
        waitFor(() -> screen.isFinishing());
        // Only the first byte of the reset characteristic is compared: 85 after reset values, 0x88
        // after a device reset.
        assertTrue(holds(SimulatedFans.calima(), RESET, 85));
    }

    @Test
    public void resetDeviceResetsTheFanForgetsItAndRestartsTheApp() {
        Activity screen = openSettings();
        click(screen.findViewById(R.id.device_settings_reset_button));
        confirm();
        waitFor(() -> screen.isFinishing());
        assertTrue(holds(SimulatedFans.calima(), RESET, 0x88));
        assertNull(storedFan());
        assertAppRestartedOnItsList();
    }

    @Test
    public void deleteForgetsTheFanAndRestartsTheApp() {
        Activity screen = openSettings();
        click(screen.findViewById(R.id.device_settings_delete_button));
        confirm();
        waitFor(() -> screen.isFinishing());
        assertNull(storedFan());
        assertAppRestartedOnItsList();
    }
}
