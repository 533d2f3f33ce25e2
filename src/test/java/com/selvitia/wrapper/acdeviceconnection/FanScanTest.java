/*
 * Starts the app's global ScannerImpl with every simulated fan family installed and waits until
 * its observer has been handed a list of four devices. It then checks that the four addresses are
 * exactly the simulated Calima, Sky, Momento and Zirconia ones. The observer keeps only the latest
 * list it was given.
 */
package com.selvitia.wrapper.acdeviceconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.component.svara.FreshApp;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.models.ScannedDeviceInfo;
import com.selvitia.module.business.scanner.global.ScannerImpl;
import com.selvitia.module.business.scanner.global.callbacks.AvailableDevicesObserver;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FanScanTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    @Test
    public void continuousScanListsTheNearbyFans() {
        // Called with no family argument, and the test expects all four fans to show up.
        SimulatedFans.install();
        List<ScannedDeviceInfo> listed = new ArrayList<>();
        ScannerImpl scanner = VolutionBusinessModule.getInstance().getVolutionComponentsManager().getScanner();
        scanner.registerObserver(new AvailableDevicesObserver() {
            @Override
            public void onAvailableDevicesListUpdated(List<ScannedDeviceInfo> availableDevices) {
                // The copy is cleared before adding, so it holds only the most recent list.
                listed.clear();
                listed.addAll(availableDevices);
            }

            @Override
            public void resetDeviceList() {
            }
        });
        scanner.start();

        // Fails if idleUntil gives up before a four-device list arrives.
        assertTrue(SimulatedFans.idleUntil(() -> listed.size() == 4));
        Set<String> addresses = new HashSet<>();
        for (ScannedDeviceInfo info : listed) {
            addresses.add(info.getAddress());
        }
        // The addresses are compared as sets, so the order in which the scanner lists the fans
        // does not matter.
        assertEquals(new HashSet<>(Arrays.asList(SimulatedFans.CALIMA_ADDRESS, SimulatedFans.SKY_ADDRESS,
                SimulatedFans.MOMENTO_ADDRESS, SimulatedFans.ZIRCONIA_ADDRESS)), addresses);
        scanner.stop();
    }
}
