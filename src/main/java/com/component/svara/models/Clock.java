/*
 * Keeps a weekday, hour, minute and second as four signed bytes in a Realm model, all starting at
 * 0. A byte spans -128 to 127, and nothing here checks ranges, so setHour((byte) 99) is stored as
 * is. Public accessors go through realmGet$/realmSet$, so a RealmObjectProxy subclass can redirect
 * storage; the constructor injects context only for such a proxy. Setting the time takes four
 * separate calls, so a reader between them can see a mix of old and new values.
 */
package com.component.svara.models;

import io.realm.RealmObject;
import io.realm.com_component_svara_models_ClockRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Clock extends RealmObject implements com_component_svara_models_ClockRealmProxyInterface {
    private byte weekDay;
    private byte hour;
    private byte minute;
    private byte second;

    public Clock() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public byte getWeekDay() {
        return realmGet$weekDay();
    }

    public void setWeekDay(byte weekDay) {
        realmSet$weekDay(weekDay);
    }

    public byte getHour() {
        return realmGet$hour();
    }

    public void setHour(byte hour) {
        realmSet$hour(hour);
    }

    public byte getMinute() {
        return realmGet$minute();
    }

    public void setMinute(byte minute) {
        realmSet$minute(minute);
    }

    public byte getSecond() {
        return realmGet$second();
    }

    public void setSecond(byte second) {
        realmSet$second(second);
    }

    @Override
    public byte realmGet$hour() {
        return hour;
    }

    @Override
    public byte realmGet$minute() {
        return minute;
    }

    @Override
    public byte realmGet$second() {
        return second;
    }

    @Override
    public byte realmGet$weekDay() {
        return weekDay;
    }

    @Override
    public void realmSet$hour(byte hour) {
        this.hour = hour;
    }

    @Override
    public void realmSet$minute(byte minute) {
        this.minute = minute;
    }

    @Override
    public void realmSet$second(byte second) {
        this.second = second;
    }

    @Override
    public void realmSet$weekDay(byte weekDay) {
        this.weekDay = weekDay;
    }
}
