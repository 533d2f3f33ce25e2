/*
 * Combines several scanners into one source for observers. Each added scanner reports to this
 * object through Scanner.Callback, and every such report is passed on to all registered observers.
 * Each report carries the merged list from every scanner rather than the list the reporting
 * scanner sent. start and stop just pass through to each scanner in the order they were added.
 */
package com.selvitia.module.business.scanner.global;

import com.selvitia.module.business.models.ScannedDeviceInfo;
import com.selvitia.module.business.scanner.global.callbacks.AvailableDevicesObservable;
import com.selvitia.module.business.scanner.global.callbacks.AvailableDevicesObserver;

import java.util.ArrayList;
import java.util.List;

public class ScannerImpl implements AvailableDevicesObservable, Scanner.Callback
{
    private List<AvailableDevicesObserver> mAvailableDevicesObservers;

    private List<Scanner> mDevicesAvailabilityScanners;

    public ScannerImpl()
    {
        mAvailableDevicesObservers = new ArrayList<>();
        mDevicesAvailabilityScanners = new ArrayList<>();
    }

    /**
     * Registers this object as the scanner's only callback, replacing any callback set before.
     */
    public void addScanner(Scanner scanner)
    {
        mDevicesAvailabilityScanners.add(scanner) ;
        scanner.setCallback(this);
    }

    public void start()
    {
        for (Scanner scanner : mDevicesAvailabilityScanners)
        {
            scanner.start();
        }
    }

    public void stop()
    {
        for (Scanner scanner : mDevicesAvailabilityScanners)
        {
            scanner.stop();
        }
    }

    /**
     * Joins every scanner's current list in the order the scanners were added; a device seen by
     * two scanners appears twice.
     */
    private List<ScannedDeviceInfo> setupAvailableDevices()
    {
        List<ScannedDeviceInfo> availableDevices = new ArrayList<>();
        for (Scanner scanner : mDevicesAvailabilityScanners)
        {
            availableDevices.addAll(scanner.getAvailableDevices());
        }
        return availableDevices;
    }


    /**
     * Adding the same observer twice means it is notified twice per update.
     */
    @Override
	public void registerObserver(AvailableDevicesObserver availableDevicesObserver)
    {
        mAvailableDevicesObservers.add(availableDevicesObserver);
	}

    @Override
	public void removeObserver(AvailableDevicesObserver availableDevicesObserver)
    {
        mAvailableDevicesObservers.remove(availableDevicesObserver);
	}

    /**
     * Ignores the list passed in and builds a new merged list for each observer, so observers do
     * not share one list object.
     */
    @Override
	public void notifyObservers(List<ScannedDeviceInfo> availableDevices)
    {
        for (AvailableDevicesObserver observer : mAvailableDevicesObservers)
        {
            observer.onAvailableDevicesListUpdated(setupAvailableDevices());
        }
	}

    @Override
    public void onAvailableDevicesListUpdated(List<ScannedDeviceInfo> availableDevices)
    {
        // Reached when any one scanner reports, yet observers still get the devices from all
        // scanners.
        notifyObservers(availableDevices);
    }

    @Override
    public void resetDeviceList()
    {
        for (AvailableDevicesObserver observer : mAvailableDevicesObservers)
        {
            observer.resetDeviceList();
        }
    }
}
