/*
 * Serves the selection screen. It reads the device clock and rewrites it when it differs from
 * local time, and it reads row 0 of the device table to pass one int from it to the activity. Its
 * own onError field is passed to the base helpers and tells the view the connection is lost. The
 * mConnectHandler and TIMEOUT_MILLISECONDS here hide the base fields, and the base methods keep
 * using their own.
 */
package com.component.zirconia.presenter;

import android.os.Handler;

import com.component.zirconia.activities.ZirconiaSelectViewActivity;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class ZirconiaSelectViewPresenter extends ZirconiaBasePresenter<ZirconiaSelectViewActivity> {
    private Handler mConnectHandler;
    private static final int TIMEOUT_MILLISECONDS = 5000;

    private final Action1<byte[]> onSystemTimeReadNext = new Action1<byte[]>() {
        @Override
        public void call(byte[] value) {
            setTimestamp(value);
        }
    };

    /**
     * Hides the base onError. readGlobalBannerInfo in the base class still uses the base callback.
     */
    protected Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable error) {
            if (getView() != null) {
                getView().connectionLost();
            }
        }
    };

    private Action1<byte[]> onMasterImageInfoComplete = new Action1<byte[]>() {
        @Override
        public void call(byte[] response) {
            // Reads bytes 9 to 12 of row 0 as a little-endian int, the same offsets the base
            // parser stores as the firmware version.
            byte[] imageInfoBytes = Arrays.copyOfRange(response, 9, 13);
            int imageInfo = ByteBuffer.wrap(imageInfoBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (getView() != null) {
                getView().onMasterImageInfoComplete(imageInfo);
            }
        }
    };

    @Subscribe
    @Override
    public void onTakeView(ZirconiaSelectViewActivity view) {
        super.onTakeView(view);
        activeView = view;
    }

    public void synchronizeTime() {
        sendReadCommand("read_system_time", onSystemTimeReadNext, onError);
    }

    /**
     * The device seconds at bytes 4 to 7 are read as epoch seconds. Local now is shifted by the
     * zone offset, so the device clock is expected to hold local wall time counted as epoch
     * seconds. Both values are then split into fields with the same default-zone calendar.
     */
    public void setTimestamp(byte[] columns) {
        byte[] systemTime = Arrays.copyOfRange(columns, 4, 8);
        int system_time = ByteBuffer.wrap(systemTime).order(ByteOrder.LITTLE_ENDIAN).getInt();

        Date localTime = new Date();

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
        long timeNow = localTime.getTime() + offsetInMillis;

        Date myDate = new Date(timeNow);
        Calendar currentLocalTime = Calendar.getInstance();
        currentLocalTime.setTime(myDate);

        int current_year = currentLocalTime.get(Calendar.YEAR);
        int current_month = currentLocalTime.get(Calendar.MONTH);
        int current_day = currentLocalTime.get(Calendar.DAY_OF_MONTH);
        int current_hour = currentLocalTime.get(Calendar.HOUR);
        int current_minute = currentLocalTime.get(Calendar.MINUTE);
        int current_second = currentLocalTime.get(Calendar.SECOND);

        // The 1000L multiplier keeps the product in long arithmetic, so large second values do not
        // overflow int.
        currentLocalTime.setTimeInMillis(system_time * 1000L);
        int saved_year = currentLocalTime.get(Calendar.YEAR);
        int saved_month = currentLocalTime.get(Calendar.MONTH);
        int saved_day = currentLocalTime.get(Calendar.DAY_OF_MONTH);
        int saved_hour = currentLocalTime.get(Calendar.HOUR);
        int saved_minute = currentLocalTime.get(Calendar.MINUTE);
        int saved_second = currentLocalTime.get(Calendar.SECOND);

        // Syncs when month, day, hour (12-hour HOUR field), minute or year differ. Otherwise it
        // syncs only when the seconds differ by more than 10. For example, local 45 against
        // device 30 syncs, but against 40 it does not.
        if ((current_day != saved_day)
                || (current_month != saved_month)
                || (current_hour != saved_hour)
                || (current_minute != saved_minute)
                || (current_year != saved_year)) {
            // Converts the shifted milliseconds to seconds.
            syncTime(timeNow / 1000);
        } else if (current_second != saved_second) {
            if (Math.abs(current_second - saved_second) > 10) {
                syncTime(timeNow / 1000);
            }
        }
    }

    /**
     * The seconds are cast to int for SYSTEM_TIME. timeUpdateCompleted runs right after the
     * command is sent, not after the device confirms it.
     */
    private void syncTime(long timeNow) {
        // Manage the time synchronization
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.SYSTEM_TIME.getName(), (int) timeNow);
        sendUpdateCommand("update_time_sync", onError);

        if (getView() != null) {
            getView().timeUpdateCompleted();
        }
    }

    public void readMasterImageInfo() {
        // Row 0 is requested so that the next device_information read returns the first table row.
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.ROW_ID.getName(), 0);
        sendReadCommand("device_information", onMasterImageInfoComplete, onError);
    }
}
