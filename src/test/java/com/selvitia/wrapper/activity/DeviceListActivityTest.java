/*
 * Exercises DeviceListActivity with fans written to SvaraDatabaseStorage before launch. The areas
 * covered are row text and availability from BLE scans, opening a fan, the footer lines and report
 * mail, swipe-to-delete with its confirm and cancel paths, and the info link behind a network
 * check. Bluetooth is driven through Robolectric shadows: either a scan result is queued before
 * the app scans, or the scan callback the activity registered is called directly. Helpers from
 * SetupScreensTest idle the main looper and pop started activities. Every test stores at least one
 * fan before launch, and launch asserts that the list does not finish.
 */
package com.selvitia.wrapper.activity;

import static com.selvitia.wrapper.activity.SetupScreensTest.idle;
import static com.selvitia.wrapper.activity.SetupScreensTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.component.svara.FreshApp;
import com.component.svara.activities.calima.ModeActivity;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.module.business.models.SvaraDevice;
import com.selvitia.wrapper.R;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/**
 * The home list of added fans, started from the launcher with fans in the store.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    /**
     * This address is used by the default stored fan and by every advertisement built here.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    private SvaraDevice storeFan(String name, String displayName) {
        return storeFan(ADDRESS, name, displayName);
    }

    /**
     * Builds a type-0 fan whose device id and address are both the given address, gives it an id
     * with generateId and writes it to the store that the activity reads at launch; the display
     * name may be null.
     */
    private SvaraDevice storeFan(String address, String name, String displayName) {
        SvaraDevice fan = new SvaraDevice();
        fan.setType(0);
        fan.setDeviceId(address);
        fan.setAddress(address);
        fan.setName(name);
        fan.setDisplayName(displayName);
        fan.generateId(fan);
        SvaraDatabaseStorage.getInstance(RuntimeEnvironment.getApplication()).writeAddedDevice(fan);
        return fan;
    }

    /** A fan advertising its name as BLE local name. */
    private static ScanResult advertisement(String name) {
        // The record is one AD structure: a length byte counting the type byte plus the name, then
        // type 0x09 (complete local name), then the UTF-8 name. For "Aviant" that is 7, 0x09 and
        // six name bytes, eight bytes in all.
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[text.length + 2];
        record[0] = (byte) (text.length + 1);
        record[1] = 0x09;
        System.arraycopy(text, 0, record, 2, text.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The RSSI is -50 and the timestamp 0; the device is the default adapter's remote device
        // at ADDRESS.
        return new ScanResult(adapter.getRemoteDevice(ADDRESS), ScanRecord.parseFromBytes(record), -50, 0);
    }

    /** Bluetooth on, and the fan's advertisement waiting for the app's next scan. */
    private static BluetoothAdapter bluetoothOnWithFanNearby(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertisement(name));
        return adapter;
    }

    private static DeviceListActivity launch() {
        // setup() takes the activity through create, start and resume; idle then lets posted work
        // run, and the activity must still be open.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        idle();
        assertFalse(list.isFinishing());
        return list;
    }

    private static RecyclerView rows(DeviceListActivity list) {
        return list.findViewById(R.id.device_select_recyclerView);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void rowShowsStoredFanAndItsAvailabilityFollowsTheScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        storeFan("Aviant", "Kitchen");
        DeviceListActivity list = launch();

        View row = rows(list).getChildAt(0);
        assertEquals(1, rows(list).getChildCount());
        assertEquals("Kitchen", text(row, R.id.device_select_item_name));
        assertEquals("Aviant", text(row, R.id.device_select_item_product_model));
        // Bluetooth is on, but no result was queued, so the scan the activity starts finds
        // nothing: the row reads Not available and its selector is disabled.
        assertEquals("Not available", text(row, R.id.device_select_item_status));
        assertFalse(row.findViewById(R.id.device_select_item_selector).isEnabled());
        ImageView icon = row.findViewById(R.id.device_select_item_icon);
        // For the fan named Aviant the row icon must come from sky_icon.
        assertEquals(R.drawable.sky_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, list.findViewById(R.id.device_select_no_devices_added).getVisibility());

        // The advertisement is handed straight to the callback the activity registered; the row is
        // then fetched again because the adapter may have rebound or replaced the view.
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanResult(1, advertisement("Aviant"));
        idle();
        row = rows(list).getChildAt(0);
        assertEquals("Available", text(row, R.id.device_select_item_status));
        assertTrue(row.findViewById(R.id.device_select_item_selector).isEnabled());
    }

    @Test
    public void tapOnAvailableRowOpensModeScreenWithStoredId() {
        // The advertisement is queued before launch, so the activity's first scan already finds
        // the fan.
        bluetoothOnWithFanNearby("Pulsar");
        SvaraDevice fan = storeFan("Pulsar", null);
        DeviceListActivity list = launch();
        View row = rows(list).getChildAt(0);
        // With no display name, the name line of the row shows the address.
        assertEquals(ADDRESS, text(row, R.id.device_select_item_name));

        row.findViewById(R.id.device_select_item_selector).performClick();
        Intent open = nextStarted(ModeActivity.class);
        assertEquals(fan.getId(), open.getStringExtra("id"));
        // The mode screen opens with the stored id as extra "id" and with FLAG_ACTIVITY_NO_HISTORY
        // set.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    @Test
    public void bluetoothTurnedOnRestartsTheScan() {
        storeFan("Pulsar", "Hall");
        DeviceListActivity list = launch();
        // Bluetooth is off at launch, so the fan reads Not available.
        assertEquals("Not available", text(rows(list).getChildAt(0), R.id.device_select_item_status));

        bluetoothOnWithFanNearby("Pulsar");
        // The STATE_ON broadcast must make the activity scan again, and that scan picks up the
        // result queued just before.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertEquals("Available", text(rows(list).getChildAt(0), R.id.device_select_item_status));
    }

    @Test
    public void bottomLinesShowAppNameAndVersionAndAddButtonOpensPicker() {
        storeFan("Pulsar", "Hall");
        DeviceListActivity list = launch();
        assertEquals("Svara", text(list.getWindow().getDecorView(), R.id.device_select_information_company));
        assertEquals("Version 1.0", text(list.getWindow().getDecorView(), R.id.device_select_information_version));

        // The add button opens the product picker.
        list.findViewById(R.id.device_select_fab).performClick();
        nextStarted(SelectMomentoActivity.class);
    }

    private static void swipe(RecyclerView recyclerView, View row) {
        // Feeds one touch gesture. It starts with a down at x=5 on the row's vertical middle. Ten
        // moves follow, 20 ms apart, each a tenth of the list width further right, and an up at
        // 220 ms lands at the full width. With a width of 480 the moves run 53, 101 and so on up
        // to 485. The one-second idle lets the swipe settle before deleteQuestion looks for the
        // dialog.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float width = recyclerView.getWidth();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 5 + width * i / 10, y, 0));
        }
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 5 + width, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static AlertDialog deleteQuestion() {
        // Takes the newest alert dialog and fails unless it carries the delete question.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Are you sure you want to delete this device?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void swipeAndConfirmDeletesFanFromStoreAndShowsEmptyText() throws Exception {
        storeFan("Pulsar", "Hall");
        DeviceListActivity list = launch();
        swipe(rows(list), rows(list).getChildAt(0));

        deleteQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View empty = list.findViewById(R.id.device_select_no_devices_added);
        // The empty text appears only once the delete has finished. This loop therefore polls up
        // to 100 times, sleeping 10 ms and idling between checks, about a second in all.
        for (int i = 0; i < 100 && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        // After the delete, the store holds no fan, the list has no rows and the activity is still
        // open.
        assertTrue(SvaraDatabaseStorage.getInstance(RuntimeEnvironment.getApplication()).readAddedDevices().isEmpty());
        assertEquals(0, rows(list).getChildCount());
        assertFalse(list.isFinishing());
    }

    @Test
    public void rowTappedBeforeTheDeleteEndsOpensItsOwnFan() {
        bluetoothOnWithFanNearby("Pulsar");
        // A second fan with the same name is stored at another address, so there are two rows
        // before the swipe.
        storeFan("00:11:22:33:44:66", "Pulsar", "Porch");
        SvaraDevice fan = storeFan("Pulsar", "Hall");
        DeviceListActivity list = launch();
        swipe(rows(list), rows(list).getChildAt(0));

        deleteQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // only the answer runs (the row leaves the list); the store's delete and the rebuild wait
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        // One row is left in the adapter, and tapping it opens fan, which shows the swiped row was
        // the other fan.
        assertEquals(1, rows(list).getAdapter().getItemCount());
        rows(list).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.device_select_item_selector).performClick();
        assertEquals(fan.getId(), nextStarted(ModeActivity.class).getStringExtra("id"));

        // the delete ends with the rows rebuilt from the store
        SvaraDatabaseStorage.getInstance(RuntimeEnvironment.getApplication()).updateDisplayName(fan.getId(), "Hallway");
        // The display name changes in the store only after the tap, so Hallway can appear only if
        // the rows are rebuilt from the store later; idleUntil waits for that.
        assertTrue(SimulatedFans.idleUntil(() -> "Hallway".equals(text(rows(list).getChildAt(0), R.id.device_select_item_name))));
    }

    @Test
    public void swipeAndCancelKeepsFanAndReloadsRow() {
        SvaraDevice fan = storeFan("Pulsar", "Hall");
        DeviceListActivity list = launch();
        swipe(rows(list), rows(list).getChildAt(0));
        SvaraDatabaseStorage storage = SvaraDatabaseStorage.getInstance(RuntimeEnvironment.getApplication());
        // The name is changed in the store before the cancel, so a Hallway row afterwards shows
        // that the row was reloaded from the store rather than put back as it was.
        storage.updateDisplayName(fan.getId(), "Hallway");

        deleteQuestion().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, storage.readAddedDevices().size());
        assertEquals(1, rows(list).getChildCount());
        assertEquals("Hallway", text(rows(list).getChildAt(0), R.id.device_select_item_name));
    }

    @Test
    public void reportProblemSendsMailWithVersionOrToastsWithoutMailApp() {
        storeFan("Pulsar", "Hall");
        DeviceListActivity list = launch();
        View report = list.findViewById(R.id.device_select_information_report_frame);

        report.performClick();
        // The first tap starts a chooser wrapping a SENDTO mail intent whose text begins with the
        // app version line.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getData().toString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("App version: 1 (1.0)"));
        idle();

        // checkActivities(true) makes Robolectric fail startActivity for intents that no installed
        // activity resolves, so the second tap takes the no-mail-app path and shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        report.performClick();
        assertEquals("No e-mail app is installed.", ShadowToast.getTextOfLatestToast());
    }

    private static void tapInfoIcon(DeviceListActivity list) {
        ViewGroup toolbar = list.findViewById(R.id.pax_toolbar_top);
        // Clicks every ImageButton in the toolbar, which is how these tests reach the info icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    @Test
    public void infoLinkAlertsWithoutNetworkAndOpensTheUrlOnceThePingAnswers() {
        storeFan("Pulsar", "Hall");
        DeviceListActivity list = launch();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved here so it can be restored for the second tap.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();

        // With no active network the tap shows the alert, and no progress fragment is added.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapInfoIcon(list);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("No network connection. Connect to the internet and try again.", message.getText().toString());
        assertNull(list.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment"));

        // The check pings this machine (ping.host); its progress dialog closes with the answer.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        tapInfoIcon(list);
        // The ping answer arrives later, so the test idles until the browser intent has been
        // started.
        assertTrue(SimulatedFans.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null));
        Intent browser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/svara", browser.getDataString());
        // By the time the browser opens, the progress fragment has been removed.
        assertNull(list.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment"));
    }
}
