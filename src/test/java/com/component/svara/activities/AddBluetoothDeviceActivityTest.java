/*
 * Drives the add-device flow end to end under Robolectric against fans from SimulatedFans, which
 * answer on their own threads. Each test installs the fan families it needs, opens screens through
 * open(), which keeps each controller for closeScreens, and follows the intents each screen
 * records, since Robolectric does not launch them. runUntil advances the main looper in 20 ms
 * steps while real time passes, so fan replies and screen updates can interleave. A successful add
 * is checked both in the stored record and on a new device list; a failed one by the error screen
 * started and by the absence of pin writes.
 */
package com.component.svara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.component.svara.FreshApp;
import com.component.svara.R;
import com.component.svara.events.ScannedCodeEvent;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.module.business.models.SvaraDevice;
import com.selvitia.wrapper.acdeviceconnection.sim.SimFan;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;
import com.selvitia.wrapper.activity.ConnectionActivity;
import com.selvitia.wrapper.activity.DeviceListActivity;
import com.selvitia.wrapper.activity.SelectMomentoActivity;
import com.selvitia.wrapper.activity.StartActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The add-device screen with the simulated fans: reached as the app reaches it, it finds the fan
 * by its serial, names and stores it, and the device list then shows it as available.
 */
@RunWith(RobolectricTestRunner.class)
public class AddBluetoothDeviceActivityTest {
    /**
     * FreshApp resets the app's singletons after each test, so one test's stored fans and
     * preferences do not leak into the next.
     */
    @Rule
    public final FreshApp mFreshApp = new FreshApp();
    /**
     * Every controller open() built, in opening order.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    /** Runs the app's clock, and lets the fans answer on their threads, until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Bounded at 3000 rounds: up to 60 s of looper time and at least 6 s of real sleep, after
        // which the final assert fails rather than the test hanging.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Destroys the screens, which stops the scan animation's drawing thread. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : mOpened) {
            // Each screen is taken through pause, stop and destroy in the order it was opened.
            screen.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, post-create, resume and makes the activity visible; a null
        // intent lets Robolectric use a default intent for the class.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mOpened.add(controller);
        T activity = controller.get();
        // Two seconds of looper time lets delayed work on the new screen run before the caller
        // looks at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static Intent startedForResult(Activity from, Class<? extends Activity> expected) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // Fails unless the latest start-for-result recorded on the screen targets the expected
        // class.
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        return next.intent;
    }

    /** The picker, reached from the launcher with an empty store. */
    private SelectMomentoActivity pickerFromAppStart() {
        Activity launcher = open(DeviceListActivity.class, null);
        // With FreshApp's reset, the launcher is expected to forward to StartActivity, read here
        // from the launcher's own shadow.
        Intent start = shadowOf(launcher).getNextStartedActivity();
        StartActivity startScreen = open(StartActivity.class, start);
        // The start button must open SelectMomentoActivity for a result; startedForResult asserts
        // that class.
        startScreen.findViewById(com.selvitia.wrapper.R.id.startButton).performClick();
        return open(SelectMomentoActivity.class, startedForResult(startScreen, SelectMomentoActivity.class));
    }

    /** Taps product row i of the picker and returns the screen it opens for a result. */
    private static Intent tapProduct(SelectMomentoActivity picker, int i, Class<? extends Activity> next) {
        // Rows are taken by child index from the top: in these tests 0 opens
        // AddBluetoothDeviceActivity directly, and 1 and 2 open ConnectionActivity first.
        RecyclerView list = picker.findViewById(com.selvitia.wrapper.R.id.product_select_recyclerView);
        list.getChildAt(i).findViewById(com.selvitia.wrapper.R.id.product_select_item_selector).performClick();
        // Runs any work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return startedForResult(picker, next);
    }

    /** The add screen as the connection screen's button opens it (Sky, Zirconia and Momento). */
    private AddBluetoothDeviceActivity addFromConnectionScreen(Intent connectionIntent) {
        ConnectionActivity connection = open(ConnectionActivity.class, connectionIntent);
        // connectBtn must start AddBluetoothDeviceActivity for a result, and that intent, with
        // what the connection screen put in it, builds the add screen.
        connection.findViewById(com.selvitia.wrapper.R.id.connectBtn).performClick();
        return open(AddBluetoothDeviceActivity.class, startedForResult(connection, AddBluetoothDeviceActivity.class));
    }

    private static void connect(AddBluetoothDeviceActivity add, String serial) {
        ((EditText) add.findViewById(R.id.keyboard_view_serial_text)).setText(serial);
        // The serial is set straight into the field, not typed through the on-screen keys, and the
        // connect frame's click then starts the check.
        add.findViewById(R.id.keyboard_connect_frame).performClick();
    }

    /** Enters the serial, names the fan found and waits for the screen to close with RESULT_OK. */
    private static void addFan(AddBluetoothDeviceActivity add, String serial, String name) throws InterruptedException {
        connect(add, serial);
        EditText nameField = add.findViewById(R.id.device_name_edit_text);
        // The name field shows only after the search has found the fan on the fans' threads, so
        // the test polls for it.
        runUntil(nameField::isShown);
        nameField.setText(name);
        // IME_ACTION_DONE plays the keyboard's Done key, which submits the name; the screen is
        // then expected to store the fan and finish.
        nameField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        runUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    /** The stored fan: its row on the device list reads available, and the fan took the name. */
    private void assertAddedAndAvailable(SimFan fan, String name, int pin) throws InterruptedException {
        SvaraDevice stored = SvaraDatabaseStorage.getInstance(RuntimeEnvironment.getApplication())
                .readAddedDevice("0_" + fan.getAddress());
        assertEquals(fan.getName(), stored.getName());
        assertEquals(fan.getAddress(), stored.getAddress());
        assertEquals(pin, stored.getPin());
        // The name must also have reached the fan, read back from its fan-description
        // characteristic.
        assertEquals(name, fan.getText(SimFan.FAN_DESCRIPTION));

        // A new device list opened on the now non-empty store is expected to show the fan instead
        // of forwarding.
        DeviceListActivity list = open(DeviceListActivity.class, null);
        RecyclerView rows = list.findViewById(com.selvitia.wrapper.R.id.device_select_recyclerView);
        // Passes only when exactly one row exists and its status reads Available, which may take
        // several looper rounds, so it is polled.
        runUntil(() -> rows.getChildCount() == 1 && "Available".equals(((TextView) rows.getChildAt(0)
                .findViewById(com.selvitia.wrapper.R.id.device_select_item_status)).getText().toString()));
        assertEquals(name, ((TextView) rows.getChildAt(0)
                .findViewById(com.selvitia.wrapper.R.id.device_select_item_name)).getText().toString());
    }

    @Test
    public void addsCalimaFanByItsSerialFromAppStart() throws InterruptedException {
        // install() with no families; this test and addsSkyFan rely on its default set.
        SimulatedFans.install();
        SelectMomentoActivity picker = pickerFromAppStart();
        Intent addIntent = tapProduct(picker, 0, AddBluetoothDeviceActivity.class);
        // Row 0 goes straight to the add screen, with no connection screen between.
        addFan(open(AddBluetoothDeviceActivity.class, addIntent), SimulatedFans.CALIMA_SERIAL, "Bathroom 2");

        // Robolectric does not pass results between separately built activities, so the add
        // screen's RESULT_OK is handed to the picker by hand; the picker then finishes.
        shadowOf(picker).receiveResult(addIntent, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        // Unlike the other tests, the expected pin here is a literal rather than
        // SimulatedFans.STORED_PIN.
        assertAddedAndAvailable(SimulatedFans.calima(), "Bathroom 2", 12345678);
    }

    @Test
    public void addsSkyFan() throws InterruptedException {
        SimulatedFans.install();
        SelectMomentoActivity picker = pickerFromAppStart();
        // Row 1 leads through ConnectionActivity before the add screen.
        addFan(addFromConnectionScreen(tapProduct(picker, 1, ConnectionActivity.class)), "87654321", "Living");
        assertAddedAndAvailable(SimulatedFans.sky(), "Living", SimulatedFans.STORED_PIN);
    }

    @Test
    public void addsZirconiaUnitWithAMomentoInRange() throws InterruptedException {
        // A Momento in range too, so the search must pick the Zirconia unit from two families; the
        // next test lists them in the other order.
        SimulatedFans.install(SimulatedFans.Family.MOMENTO, SimulatedFans.Family.ZIRCONIA);
        SelectMomentoActivity picker = pickerFromAppStart();
        addFan(addFromConnectionScreen(tapProduct(picker, 2, ConnectionActivity.class)), "10000001", "Loft");
        assertAddedAndAvailable(SimulatedFans.zirconia(), "Loft", SimulatedFans.STORED_PIN);
    }

    @Test
    public void addsMomentoHeaterWithAZirconiaMasterInRange() throws InterruptedException {
        SimulatedFans.install(SimulatedFans.Family.ZIRCONIA, SimulatedFans.Family.MOMENTO);
        // As the picker's Momento setup and the connection screen leave the product flags.
        SharedPreferencesManager.getInstance().setDeviceTypeSky(false);
        SharedPreferencesManager.getInstance().setDeviceTypeZirconia(false);
        SharedPreferencesManager.getInstance().setDeviceType(1);
        addFan(addFromConnectionScreen(new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class)),
                "11223344", "Hall heater");
        assertAddedAndAvailable(SimulatedFans.momento(), "Hall heater", SimulatedFans.STORED_PIN);
    }

    @Test
    public void zirconiaSearchPassesOverAMomento() throws InterruptedException {
        SimulatedFans.install(SimulatedFans.Family.MOMENTO);
        SelectMomentoActivity picker = pickerFromAppStart();
        AddBluetoothDeviceActivity add = addFromConnectionScreen(tapProduct(picker, 2, ConnectionActivity.class));

        // Clears the starts recorded so far, so the next one seen is the one the search causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        connect(add, "10000001");
        // peek leaves the intent queued for the get on the next line.
        runUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals(ConnectionErrorActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // No pin was written to the Momento, so the search passed over it rather than trying to
        // connect to it.
        assertTrue(SimulatedFans.momento().writes(SimFan.PIN).isEmpty());
    }

    @Test
    public void serialWithNoFanOpensTheErrorScreenAndConnectCanBeRetried() throws InterruptedException {
        SimulatedFans.install();
        SelectMomentoActivity picker = pickerFromAppStart();
        AddBluetoothDeviceActivity add = open(AddBluetoothDeviceActivity.class, tapProduct(picker, 0, AddBluetoothDeviceActivity.class));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The serial addsSkyFan uses for its Sky fan, entered after picking row 0; no fan is
        // expected to match.
        connect(add, "87654321");
        // The frame is disabled while the search runs, so a second click cannot start another
        // search.
        assertFalse(add.findViewById(R.id.keyboard_connect_frame).isEnabled());
        runUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(ConnectionErrorActivity.class.getName(), next.getComponent().getClassName());
        ConnectionErrorActivity error = open(ConnectionErrorActivity.class, next);
        assertEquals("Still no luck? Contact Svara Ventilation support.",
                ((TextView) error.findViewById(R.id.intro_view_fourth_tip)).getText().toString());
        // After the error screen starts, the frame is enabled again and the add screen stays open,
        // so connect can be retried.
        assertTrue(add.findViewById(R.id.keyboard_connect_frame).isEnabled());
        assertFalse(add.isFinishing());
    }

    @Test
    public void wrongSerialIsRefusedWithoutSearch() throws InterruptedException {
        SimulatedFans.install();
        // The Calima flag is set directly, since the screen is opened without the picker.
        SharedPreferencesManager.getInstance().setDeviceTypeCalima(true);
        AddBluetoothDeviceActivity add = open(AddBluetoothDeviceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddBluetoothDeviceActivity.class));

        connect(add, "ABCDEFGH");
        // The toast is already shown right after the click, with no looper run, so the serial is
        // refused before any search.
        assertEquals("This is not a valid serial number.", ShadowToast.getTextOfLatestToast());
        assertTrue(add.findViewById(R.id.keyboard_connect_frame).isEnabled());
        // 30 s of looper time with no screen started and no pin write on the fan shows that no
        // search began.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(shadowOf(add).getNextStartedActivity());
        assertTrue(SimulatedFans.calima().writes(SimFan.PIN).isEmpty());
    }

    @Test
    public void cameraWithoutDetectorLeavesKeyboardAndScannedCodeFillsTheSerial() throws InterruptedException {
        SimulatedFans.install();
        SharedPreferencesManager.getInstance().setDeviceTypeCalima(true);
        // Camera permission is granted first so the scan button can open the preview.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        AddBluetoothDeviceActivity add = open(AddBluetoothDeviceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddBluetoothDeviceActivity.class));

        add.findViewById(R.id.camera_scan_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.findViewById(R.id.camera_source_preview).isShown());
        // Both the preview and the serial field are showing, so the keyboard stays usable with no
        // detector running.
        assertTrue(add.findViewById(R.id.keyboard_view_serial_text).isShown());

        // The code is posted from another thread, as a detector would post it; join makes sure the
        // post happened before the looper runs any delivery queued for the main thread.
        Thread detector = new Thread(() -> EventBus.getDefault().post(new ScannedCodeEvent(SimulatedFans.CALIMA_SERIAL)));
        detector.start();
        detector.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The scanned code hides the preview and fills the serial field.
        assertFalse(add.findViewById(R.id.camera_source_preview).isShown());
        assertEquals(SimulatedFans.CALIMA_SERIAL,
                ((EditText) add.findViewById(R.id.keyboard_view_serial_text)).getText().toString());

        // The filled serial then works as a typed one: the search finds the fan and the name field
        // appears.
        add.findViewById(R.id.keyboard_connect_frame).performClick();
        EditText nameField = add.findViewById(R.id.device_name_edit_text);
        runUntil(nameField::isShown);
    }
}
