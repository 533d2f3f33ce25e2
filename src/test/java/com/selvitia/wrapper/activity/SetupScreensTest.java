/*
 * Walks the setup screens with Robolectric: StartActivity, SelectMomentoActivity,
 * ConnectionActivity and SelectDeviceTypeActivity. Each test opens a screen and clicks a button or
 * product row. It then checks the flags written to SharedPreferencesManager and the next activity
 * started. Finally it feeds RESULT_OK back and checks that the screen finishes and, where
 * expected, that the device list opens. The static helpers idle, open and nextStarted are shared
 * with DeviceListActivityTest.
 */
package com.selvitia.wrapper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.component.svara.FreshApp;
import com.component.svara.activities.AddBluetoothDeviceActivity;
import com.selvitia.module.business.enums.UserType;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.wrapper.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The setup screens as a new user meets them: start screen, product picker, connection screen and
 * the device-type chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    /**
     * Advances the main looper by 100 ms, running tasks posted or delayed within that window;
     * longer delays need another call.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Builds the screen with the given intent through create, start and resume, then idles once so
     * posted work runs before any assertion.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Pops the next activity started from the application and fails unless its class is the
     * expected one. Each call uses up one intent, so calls must follow the start order.
     */
    static Intent nextStarted(Class<? extends Activity> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Does the same for starts-for-result from one activity and also requires request code 0,
     * which every screen tested here uses.
     */
    static ShadowActivity.IntentForResult nextForResult(Activity from, Class<? extends Activity> expected) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        assertEquals(0, next.requestCode);
        return next;
    }

    private static SharedPreferencesManager prefs() {
        return SharedPreferencesManager.getInstance();
    }

    /** Taps product row i of the picker. */
    private static void tapProduct(SelectMomentoActivity picker, int i) {
        RecyclerView list = picker.findViewById(R.id.product_select_recyclerView);
        // Clicks the selector view inside row i rather than the row itself; i counts laid-out
        // children, so the row must be on screen.
        list.getChildAt(i).findViewById(R.id.product_select_item_selector).performClick();
        idle();
    }

    @Test
    public void startButtonsStoreUserTypeOpenProductPickerAndCloseOnSuccess() {
        StartActivity start = open(StartActivity.class, new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));

        // Each start button stores its user type before it launches the picker for result.
        start.findViewById(R.id.professionalInstallationButton).performClick();
        assertEquals(UserType.COMMISSIONER, prefs().getUserType());
        nextForResult(start, SelectMomentoActivity.class);
        // The idle between the two taps lets the first start settle before the second one.
        idle();

        start.findViewById(R.id.startButton).performClick();
        assertEquals(UserType.END_USER, prefs().getUserType());
        ShadowActivity.IntentForResult picker = nextForResult(start, SelectMomentoActivity.class);

        // RESULT_OK from the picker opens the list and finishes the start screen.
        shadowOf(start).receiveResult(picker.intent, Activity.RESULT_OK, null);
        nextStarted(DeviceListActivity.class);
        assertTrue(start.isFinishing());
    }

    @Test
    public void pickerListsThreeProductsAndFirstGoesStraightToAddScreenThenToList() {
        SelectMomentoActivity picker = open(SelectMomentoActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectMomentoActivity.class));
        RecyclerView list = picker.findViewById(R.id.product_select_recyclerView);
        String[] names = {"Pulsar", "Aviant", "Easy Connect e16"};
        // Names and icons are matched to the rows by index, in this order.
        int[] icons = {R.drawable.fan_main, R.drawable.sky_icon, R.drawable.ic_zirconia_mzcu};
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.product_select_item_name)).getText().toString());
            ImageView icon = row.findViewById(R.id.product_select_item_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        tapProduct(picker, 0);
        // Product 0 sets the calima flag and device type 0 and skips the connection screen, going
        // straight to the add screen.
        assertTrue(prefs().isDeviceTypeCalima());
        assertEquals(Integer.valueOf(0), prefs().getDeviceType());
        ShadowActivity.IntentForResult add = nextForResult(picker, AddBluetoothDeviceActivity.class);

        shadowOf(picker).receiveResult(add.intent, Activity.RESULT_OK, null);
        nextStarted(DeviceListActivity.class);
        assertTrue(picker.isFinishing());
        // After the success the start screen is marked closed.
        assertTrue(prefs().isStartScreenClosed());
    }

    @Test
    public void otherProductsGoThroughConnectionScreenWithTheirPicture() {
        SelectMomentoActivity picker = open(SelectMomentoActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectMomentoActivity.class));

        // Product 2 sets the zirconia flag and clears sky. On its connection screen the still
        // image is hidden, and the animated view's background comes from mzcu_connections.
        tapProduct(picker, 2);
        assertTrue(prefs().isDeviceTypeZirconia());
        assertFalse(prefs().isDeviceTypeSky());
        ConnectionActivity zirconia = open(ConnectionActivity.class, nextForResult(picker, ConnectionActivity.class).intent);
        assertEquals(View.GONE, zirconia.findViewById(R.id.connectionImage).getVisibility());
        assertEquals(R.drawable.mzcu_connections,
                shadowOf(zirconia.findViewById(R.id.recoveredGifImageView).getBackground()).getCreatedFromResId());

        // The same picker is tapped again, on product 1: sky replaces zirconia, so the two flags
        // exclude each other, and device type becomes 2.
        tapProduct(picker, 1);
        assertTrue(prefs().isDeviceTypeSky());
        assertFalse(prefs().isDeviceTypeZirconia());
        assertEquals(Integer.valueOf(2), prefs().getDeviceType());
        ShadowActivity.IntentForResult toConnection = nextForResult(picker, ConnectionActivity.class);
        ConnectionActivity sky = open(ConnectionActivity.class, toConnection.intent);
        assertEquals(R.drawable.sky_icon_gif,
                shadowOf(sky.findViewById(R.id.recoveredGifImageView).getBackground()).getCreatedFromResId());
    }

    @Test
    public void connectOpensAddScreenForResultAndSuccessLeadsToList() {
        // With the calima flag set, the connection screen shows mom_connection as its still image.
        prefs().setDeviceTypeCalima(true);
        ConnectionActivity connection = open(ConnectionActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class));
        ImageView image = connection.findViewById(R.id.connectionImage);
        assertEquals(R.drawable.mom_connection, shadowOf(image.getDrawable()).getCreatedFromResId());

        connection.findViewById(R.id.connectBtn).performClick();
        // Connect clears the calima flag before opening the add screen for result.
        assertFalse(prefs().isDeviceTypeCalima());
        ShadowActivity.IntentForResult add = nextForResult(connection, AddBluetoothDeviceActivity.class);

        shadowOf(connection).receiveResult(add.intent, Activity.RESULT_OK, null);
        nextStarted(DeviceListActivity.class);
        // Success opens the list, sets RESULT_OK on this screen for its caller, finishes the
        // screen and marks the start screen closed.
        assertEquals(Activity.RESULT_OK, shadowOf(connection).getResultCode());
        assertTrue(connection.isFinishing());
        assertTrue(prefs().isStartScreenClosed());
    }

    @Test
    public void deviceTypeChooserHasOneBrandButtonPerComponentAndPassesResultBack() {
        SelectDeviceTypeActivity chooser = open(SelectDeviceTypeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectDeviceTypeActivity.class));
        LinearLayout buttons = chooser.findViewById(R.id.selectDeviceTypeLayout);
        // There is one brand button per component; with a single component there is one button,
        // labelled Svara.
        assertEquals(1, buttons.getChildCount());
        Button svara = (Button) buttons.getChildAt(0);
        assertEquals("Svara", svara.getText().toString());

        svara.performClick();
        ShadowActivity.IntentForResult add = nextForResult(chooser, AddBluetoothDeviceActivity.class);
        // The add screen's RESULT_OK is passed on as this chooser's own result before it finishes.
        shadowOf(chooser).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
    }
}
