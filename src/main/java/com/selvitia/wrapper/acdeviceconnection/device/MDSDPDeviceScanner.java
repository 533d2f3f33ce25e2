/*
 * Finds devices by connecting an MDSDPService to a fixed host and port, listening for its
 * broadcasts and sending a numbered search request every few seconds. Subscribing to startScan
 * connects first, and only on success starts both the broadcast listener and the search loop; a
 * connection error goes to the scan subscriber. Each search tick moves the current round's devices
 * into the old list and empties the current round. Each broadcast adds its uuid to the current
 * round and emits old-round devices not yet seen again followed by the current round. A device
 * therefore stays listed for one extra round after it stops answering. Both lists are guarded by
 * the scanner's monitor because the search loop runs on the io scheduler.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

import android.content.Context;
import android.util.Log;

import com.selvitia.wrapper.acdeviceconnection.connection.BaseConnection;
import com.selvitia.wrapper.acdeviceconnection.request.MDSDPRequest;
import com.selvitia.wrapper.acdeviceconnection.service.BaseService;
import com.selvitia.wrapper.acdeviceconnection.service.MDSDPService;
import com.selvitia.wrapper.acdeviceconnection.subscription.MDSDPBroadcast;
import com.selvitia.wrapper.acdeviceconnection.subscription.MDSDPSubscription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MDSDPDeviceScanner extends BaseDeviceScanner {

    private static final String TAG = "MDSDPDeviceScanner";

    private static final String MDSDP_HOST = "239.0.0.239";
    private static final int MDSDP_PORT = 47818;

    private static final long SEARCH_INTERVAL_SECONDS = 3;

    /**
     * Set on each startScan subscription and used by both the broadcast listener and the search
     * loop for all emissions.
     */
    private Subscriber<? super List<DeviceInfo>> mScanSubscriber;

    /**
     * Devices that answered since the last search tick, keyed by uuid string.
     */
    private List<DeviceInfo> mScannedDeviceInfos = new ArrayList<>();
    /**
     * The previous round's devices, kept so a device is not dropped before it has had a full round
     * to answer again.
     */
    private List<DeviceInfo> mOldScannedDeviceInfos = new ArrayList<>();

    private BaseService mService;

    public MDSDPDeviceScanner(Context context) {
        mService = new MDSDPService(context, MDSDP_HOST, MDSDP_PORT);
    }

    @Override
    public Observable<List<DeviceInfo>> startScan() {
        Observable<List<DeviceInfo>> observable = Observable.create(new Observable.OnSubscribe<List<DeviceInfo>>() {
            @Override
            public void call(final Subscriber<? super List<DeviceInfo>> subscriber) {
                mScanSubscriber = subscriber;

                mService.connect()
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        startSubscription();
                        startSearch();
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mScanSubscriber.onError(throwable);
                    }
                });
            }
        });

        return observable;
    }

    @Override
    public Observable<Void> stopScan() {
        // Disconnecting also ends the search loop, whose takeWhile stops on the first tick after
        // the connection leaves CONNECTED.
        return mService.disconnect();
    }

    private void startSubscription() {
        MDSDPSubscription subscription = new MDSDPSubscription();
        mService.subscription(subscription)
        .subscribe(new Action1<MDSDPBroadcast>() {
            @Override
            public void call(MDSDPBroadcast broadcast) {
                List<DeviceInfo> deviceInfos = new ArrayList<>();
                synchronized (MDSDPDeviceScanner.this) {
                    boolean isAlreadyScanned = false;
                    // Matching is by the broadcast's uuid, so repeated broadcasts from one device
                    // within a round add only one entry.
                    for (DeviceInfo deviceInfo : mScannedDeviceInfos) {
                        if (deviceInfo.getId().equals(broadcast.uuid.toString())) {
                            isAlreadyScanned = true;
                        }
                    }

                    if (!isAlreadyScanned) {
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setId(broadcast.uuid.toString());
                        deviceInfo.setHost(broadcast.host);
                        deviceInfo.setPort(broadcast.port);
                        deviceInfo.setName(broadcast.name);
                        deviceInfo.setDisplayName(broadcast.displayName);
                        deviceInfo.setDeviceType("va:ka:");

                        mScannedDeviceInfos.add(deviceInfo);
                    }

                    // Example: old round {A,B}, current round {B,C} gives emitted list A, B, C,
                    // with A kept from the old round and B not duplicated.
                    for (DeviceInfo oldDeviceInfo : mOldScannedDeviceInfos) {
                        boolean isInCurrentRound = false;
                        for (DeviceInfo deviceInfo : mScannedDeviceInfos) {
                            if (deviceInfo.getId().equals(oldDeviceInfo.getId())) {
                                isInCurrentRound = true;
                            }
                        }
                        if (!isInCurrentRound) {
                            deviceInfos.add(oldDeviceInfo);
                        }
                    }
                    deviceInfos.addAll(mScannedDeviceInfos);
                }

                // A fresh list built under the lock is emitted outside it, so later rounds do not
                // change what the subscriber already received.
                mScanSubscriber.onNext(deviceInfos);
            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mScanSubscriber.onError(throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                mScanSubscriber.onCompleted();
            }
        });
    }

    private void startSearch() {
        // The first tick comes after SEARCH_INTERVAL_SECONDS, and tick values start at 0 and serve
        // as the request number.
        Observable.interval(SEARCH_INTERVAL_SECONDS, TimeUnit.SECONDS)
        .takeWhile(new Func1<Long, Boolean>() {
            @Override
            public Boolean call(Long aLong) {
                // Checked on every tick; once false, the stream completes and onCompleted reaches
                // the scan subscriber.
                if (mService != null &&
                        mService.getConnection() != null &&
                        mService.getConnection().getConnectionState() == BaseConnection.ConnectionState.CONNECTED) {
                    return true;
                }

                return false;
            }
        })
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<Long>() {
            @Override
            public void call(Long i) {
                if (mService == null) {
                    return;
                }

                synchronized (MDSDPDeviceScanner.this) {
                    // Starts a new round before the request goes out, so answers to this request
                    // fall into the fresh current list.
                    mOldScannedDeviceInfos.clear();
                    mOldScannedDeviceInfos.addAll(mScannedDeviceInfos);

                    mScannedDeviceInfos.clear();
                }

                MDSDPRequest request = new MDSDPRequest(i.intValue());
                mService.request(request)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request is only logged; the loop keeps running and tries again
                        // on the next tick.
                        Log.d(TAG, "Could not send start search request.");
                    }
                });
            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mScanSubscriber.onError(throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                mScanSubscriber.onCompleted();
            }
        });
    }
}
