/*
 * Checks that SvaraDatabaseStorage hands back a written device at once, both by id and in its
 * list, while deleting it is asynchronous. The test starts the delete, then pumps the main looper
 * until the success callback fires, and only then checks that both reads are empty.
 */
package com.selvitia.module.business.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.component.svara.FreshApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SvaraDatabaseStorageTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    @Test
    public void writtenDeviceIsReadListedAndDeletedAsync() throws Exception {
        SvaraDatabaseStorage storage = SvaraDatabaseStorage.getInstance(RuntimeEnvironment.getApplication());
        SvaraDevice device = new SvaraDevice();
        device.setId("fan-1");
        device.setName("Pulsar");
        storage.writeAddedDevice(device);

        // The assertion is assertSame, so the read must return the very object that was written,
        // right after the write with no waiting.
        assertSame(device, storage.readAddedDevice("fan-1"));
        assertEquals(1, storage.readAddedDevices().size());

        AtomicBoolean deleted = new AtomicBoolean();
        // The error callback turns a failed delete into an AssertionError.
        storage.deleteAddedDevice("fan-1", () -> deleted.set(true), error -> { throw new AssertionError(error); });
        // The loop polls at most 100 times, with a 10 ms sleep and a main-looper idle each round,
        // so about one second passes before the check below fails.
        for (int i = 0; i < 100 && !deleted.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(true, deleted.get());
        assertNull(storage.readAddedDevice("fan-1"));
        assertEquals(0, storage.readAddedDevices().size());
    }
}
