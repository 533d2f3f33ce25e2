package com.selvitia.wrapper.acdeviceconnection.sim;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import rx.Observable;

/**
 * Stand-in for the fans near the phone: four simulated Bluetooth LE fans for Robolectric tests,
 * one of each family the app talks to.
 * <pre>
 *   SimulatedFans.install();                  // in a test (or @Before): all four fans in range
 *   SimulatedFans.install(Family.SKY);        // or only the fans listed
 *   SimFan fan = SimulatedFans.calima();      // also sky(), momento(), zirconia()
 *   fan.set(SimulatedFans.CALIMA_MODE, 2);    // starting value of a characteristic (full UUID)
 *   ... drive the app, calling SimulatedFans.idleUntil(() -> condition) while it talks,
 *       or SimulatedFans.await(device.connect()) for one of the app's observables;
 *       runClockUntil / awaitError also move the clock, for timeouts and scan rounds ...
 *   fan.getInt(SimulatedFans.CALIMA_MODE);    // what the fan holds now; fan.writes(uuid) = all writes
 *   SimulatedFans.zirconia().zone(1).name = "Hall";  // the master's state: devices, zones, settings
 * </pre>
 * install() turns the phone's Bluetooth on, makes each fan advertise its name (from the app's
 * name-filter arrays) to the app's scans, and answers the app's connections with the fan's GATT
 * services (SimGattShadow carries the reads and writes). Fans:
 * <ul>
 * <li>calima(): "Pulsar" at {@link #CALIMA_ADDRESS}, serial {@link #CALIMA_SERIAL}, which is also its pin;</li>
 * <li>sky(): "Aviant" at {@link #SKY_ADDRESS}, pin {@link #STORED_PIN};</li>
 * <li>momento(): "Pax Momento" at {@link #MOMENTO_ADDRESS}, pin {@link #STORED_PIN}, 28 schedule slots;</li>
 * <li>zirconia(): master "Easy Connect e16" at {@link #ZIRCONIA_ADDRESS}, pin {@link #STORED_PIN},
 * answering the packet protocol from its own zones, devices and settings (SimZirconiaMaster).</li>
 * </ul>
 * The fans are new on each install(); Robolectric forgets the Bluetooth set-up between tests.
 */
public final class SimulatedFans {

    public enum Family { CALIMA, SKY, MOMENTO, ZIRCONIA }

    public static final String CALIMA_ADDRESS = "C0:00:00:00:00:01";
    public static final String SKY_ADDRESS = "C0:00:00:00:00:02";
    public static final String MOMENTO_ADDRESS = "C0:00:00:00:00:03";
    public static final String ZIRCONIA_ADDRESS = "C0:00:00:00:00:04";
    public static final String CALIMA_SERIAL = "12345678";
    public static final int STORED_PIN = 4711;

    public static final String CONFIG = "c119e858-0531-4681-9674-5a11f0e53bb4";
    public static final String CALIMA_MODE = "90cabcd1-bcda-4167-85d8-16dcd8ab6a6b";
    public static final String CALIMA_FAN_SPEEDS = "1488a757-35bc-4ec8-9a6b-9ecf1502778e";
    public static final String CALIMA_BOOST = "118c949c-28c8-4139-b0b3-36657fd055a9";
    public static final String CALIMA_NIGHT_MODE = "b5836b55-57bd-433e-8480-46e4993c5ac0";
    public static final String CALIMA_CLOCK = "6dec478e-ae0b-4186-9d82-13dda03c0682";
    public static final String SKY_MODE = "7c4adc0d-2f33-11e7-93ae-92361f002671";
    public static final String SKY_HUMIDITY = "7c4adc01-2f33-11e7-93ae-92361f002671";
    public static final String SKY_BOOST = "7c4adc07-2f33-11e7-93ae-92361f002671";
    public static final String MOMENTO_MODE = "7543050e-d8c7-11e6-88f3-8fb4792b4153";
    public static final String MOMENTO_HEAT = "75430503-d8c7-11e6-88f3-8fb4792b4153";
    public static final String SENSOR = "528b80e8-c47a-4c0a-bdf1-916a7748f412";

    private static final String GAP = "1800";
    private static final String DIS = "180a";
    private static final String CONNECTION = "e6834e4b-7b3a-48e6-91e4-f1d005f564d3";
    private static final String STATUS = "1a46a853-e5ed-4696-bac0-70e346884a26";
    private static final String MOMENTO_CONFIG = "75430500-d8c7-11e6-88f3-8fb4792b4153";
    private static final String PIN_SET = CONNECTION + " " + SimFan.PIN + " 00 00 00 00\n- "
            + SimFan.PIN_CONFIRMATION + " 00\n- " + SimFan.FAN_DESCRIPTION + " ";

    // GATT tables: "service characteristic value" ("-" = same service), values hex or "text"
    private static final String CALIMA_TABLE = GAP + " 2a00 \"Pulsar\"\n- 2a01 00 00\n"
            + DIS + " 2a29 \"Simulated\"\n- 2a24 \"Pulsar\"\n- 2a25 \"" + CALIMA_SERIAL + "\"\n- 2a27 \"1.0\"\n- 2a26 05 00 00 00\n- 2a28 \"1.0\"\n"
            + PIN_SET + "\"Bathroom\"\n- 638ff62c-3823-4e0f-8179-1695c46ee8af c0 00 00 00 00 01\n"
            + STATUS + " 25a824ad-3021-4de9-9f2f-60cf8d17bded 00\n- " + SENSOR + " 32 00 d7 00 64 00 b0 04 00 00\n"
            + CONFIG + " 63b04af9-24c0-4e5d-a69c-94eb9c5707b4 00\n- " + CALIMA_MODE + " 00\n"
            + "- " + CALIMA_FAN_SPEEDS + " ca 08 d6 06 e8 03\n- e782e131-6ce1-4191-a8db-f4304d7610f1 01 03 01 03\n"
            + "- 49c616de-02b1-4b67-b237-90f66793a6f2 00 0f\n- a22eae12-dba8-49f3-9c69-1721dcff1d96 10 e8 03 dc 05\n"
            + "- " + CALIMA_BOOST + " 00 d0 07 58 02\n- 8b850c04-dc18-44d2-9501-7662d65ba36e 01\n"
            + "- f508408a-508b-41c6-aa57-61d1fd0d5c39 00\n- " + CALIMA_CLOCK + " 01 0c 00 00\n"
            + "- " + CALIMA_NIGHT_MODE + " 00 16 00 06 00\n- faa49e09-a79c-4725-b197-bdc57c67dc32 00 00\n"
            + "- ff5f7c4f-2606-4c69-b360-15aaea58ad5f 00";
    private static final String SKY_TABLE = GAP + " 2a00 \"Aviant\"\n- 2a01 00 00\n"
            + DIS + " 2a27 \"1.0\"\n- 2a28 \"1.0\"\n- 2a29 \"Simulated\"\n- 2a24 \"Aviant\"\n- 2a25 \"87654321\"\n"
            + PIN_SET + "\"Living room\"\n"
            + STATUS + " 25a824ad-3021-4de9-9f2f-60cf8d17bded 00\n- " + SENSOR + " 00 00 32 00 0a 00 64 00 b0 04\n"
            + CONFIG + " 63b04af9-24c0-4e5d-a69c-94eb9c5707b4 00\n- " + SKY_HUMIDITY + " 01 03 e8 03\n- 7c4adc02-2f33-11e7-93ae-92361f002671 01 02 00 02\n"
            + "- 7c4adc03-2f33-11e7-93ae-92361f002671 01 e8 03\n- 7c4adc04-2f33-11e7-93ae-92361f002671 0f 00 0f e8 03\n"
            + "- 7c4adc05-2f33-11e7-93ae-92361f002671 00 0c 00 e8 03\n- 7c4adc06-2f33-11e7-93ae-92361f002671 00 0f\n"
            + "- " + SKY_BOOST + " 00 d0 07 0f 00\n- 7c4adc08-2f33-11e7-93ae-92361f002671 00 00 00\n"
            + "- " + SKY_MODE + " 00\n- ff5f7c4f-2606-4c69-b360-15aaea58ad5f 00";
    private static final String MOMENTO_TABLE = GAP + " 2a00 \"Pax Momento\"\n- 2a01 00 00\n"
            + DIS + " 2a27 \"1.0\"\n- 2a28 \"1.0\"\n- 2a29 \"Simulated\"\n- 2a24 \"Pax Momento\"\n- 2a25 \"11223344\"\n"
            + PIN_SET + "\"Hallway\"\n"
            + STATUS + " 25a824ad-3021-4de9-9f2f-60cf8d17bded 00\n- " + SENSOR + " 00 00 00 15 00\n"
            + MOMENTO_CONFIG + " 75430501-d8c7-11e6-88f3-8fb4792b4153 00\n- " + MOMENTO_MODE + " 00\n"
            + "- " + MOMENTO_HEAT + " 02 00 00 00\n- 75430506-d8c7-11e6-88f3-8fb4792b4153 1c\n"
            + "- " + SimFan.MOMENTO_SLOT + "\n- 75430504-d8c7-11e6-88f3-8fb4792b4153 00 00 00 00 00 00 00 00 00 00 00 00 00\n"
            + "- 7543050b-d8c7-11e6-88f3-8fb4792b4153 01 0c 00 00\n- 7543050c-d8c7-11e6-88f3-8fb4792b4153 00";
    static final String ZIRCONIA_TABLE = GAP + " 2a00 \"Easy Connect e16\"\n- 2a01 00 00\n"
            + DIS + " 2a27 \"1.0\"\n- 2a28 \"1.0\"\n- 2a29 \"Simulated\"\n- 2a24 \"Easy Connect e16\"\n"
            + PIN_SET + "\"Home\"\n- " + SimZirconiaMaster.PROTOCOL;

    private static final Map<String, SimFan> sFans = new LinkedHashMap<>();

    private SimulatedFans() {
    }

    /** Puts the given fans (all four if none given) in range of the phone, with Bluetooth on. */
    public static synchronized void install(Family... inRange) {
        sFans.clear();
        SimFan[] fans = {
                new SimFan("Pulsar", CALIMA_ADDRESS, Integer.parseInt(CALIMA_SERIAL), CALIMA_TABLE),
                new SimFan("Aviant", SKY_ADDRESS, STORED_PIN, SKY_TABLE),
                new SimFan("Pax Momento", MOMENTO_ADDRESS, STORED_PIN, MOMENTO_TABLE),
                new SimZirconiaMaster("Easy Connect e16", ZIRCONIA_ADDRESS, STORED_PIN),
        };
        BluetoothAdapter adapter = ((BluetoothManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        for (Family family : inRange.length == 0 ? Family.values() : inRange) {
            SimFan fan = fans[family.ordinal()];
            sFans.put(fan.getAddress(), fan);
            BluetoothDevice device = adapter.getRemoteDevice(fan.getAddress());
            shadowOf(device).setName(fan.getName());
            shadowOf(device).setGattConnectionInterceptor(gatt -> {
                for (BluetoothGattService service : fan.services()) {
                    shadowOf(gatt).addDiscoverableService(service);
                }
                new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(fan.getAddress()));
            });
            byte[] name = fan.getName().getBytes();
            byte[] advertisement = new byte[name.length + 2];
            advertisement[0] = (byte) (name.length + 1);
            advertisement[1] = 0x09; // complete local name
            System.arraycopy(name, 0, advertisement, 2, name.length);
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                    new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, 0));
        }
    }

    public static SimFan calima() {
        return sFans.get(CALIMA_ADDRESS);
    }

    public static SimFan sky() {
        return sFans.get(SKY_ADDRESS);
    }

    public static SimFan momento() {
        return sFans.get(MOMENTO_ADDRESS);
    }

    public static SimZirconiaMaster zirconia() {
        return (SimZirconiaMaster) sFans.get(ZIRCONIA_ADDRESS);
    }

    /** The fan drops the link, as when it is switched off: each open connection sees it go. */
    public static void dropLink(SimFan fan) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothGatt gatt : shadowOf(adapter.getRemoteDevice(fan.getAddress())).getBluetoothGatts()) {
            shadowOf(gatt).notifyDisconnection(fan.getAddress());
        }
    }

    /**
     * Runs the main looper (where the app's Bluetooth calls start) until the condition holds or
     * 20 s of real time pass; the fans answer on the app's worker threads meanwhile.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Subscribes and waits (idleUntil) for the first value or completion; returns the value. */
    public static <T> T await(Observable<T> observable) {
        Object[] result = new Object[2];
        observable.first().subscribe(value -> result[0] = value, error -> result[1] = error, () -> result[1] = "done");
        if (!idleUntil(() -> result[1] != null)) {
            throw new AssertionError("no answer within 20 s");
        }
        if (result[1] instanceof Throwable) {
            throw new AssertionError("failed", (Throwable) result[1]);
        }
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    /**
     * Like idleUntil, but also moves the main looper's clock on by 100 ms per step (up to 100 s),
     * so that the app's timeouts (10 s) and scan rounds (11 s, 25 s) run out.
     */
    public static boolean runClockUntil(BooleanSupplier condition) {
        for (int step = 0; step < 1000 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Subscribes and waits (runClockUntil) for the error the observable ends with; returns it. */
    public static Throwable awaitError(Observable<?> observable) {
        Object[] result = new Object[1];
        observable.subscribe(value -> result[0] = "value", e -> result[0] = e, () -> result[0] = "completed");
        runClockUntil(() -> result[0] != null);
        if (!(result[0] instanceof Throwable)) {
            throw new AssertionError("expected an error, got " + result[0]);
        }
        return (Throwable) result[0];
    }

    static synchronized SimFan fanAt(String address) {
        return sFans.get(address);
    }
}
