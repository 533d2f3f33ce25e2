/*
 * Persists two byte values, one for weekdays and one for weekends, as a Realm model. Public
 * getters and setters go only through the realmGet$/realmSet$ methods, so a RealmObjectProxy
 * subclass overriding them takes over storage. The constructor injects object context only in that
 * proxy case. A plain instance keeps both fields in memory, and both start at 0.
 */
package com.component.svara.models;

import io.realm.RealmObject;
import io.realm.com_component_svara_models_BasicVentilationRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class BasicVentilation extends RealmObject
        implements com_component_svara_models_BasicVentilationRealmProxyInterface {
    private byte weekDays;
    private byte weekEnds;

    public BasicVentilation() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public byte getWeekDays() {
        return realmGet$weekDays();
    }

    public void setWeekDays(byte weekDays) {
        realmSet$weekDays(weekDays);
    }

    public byte getWeekEnds() {
        return realmGet$weekEnds();
    }

    public void setWeekEnds(byte weekEnds) {
        realmSet$weekEnds(weekEnds);
    }

    @Override
    public byte realmGet$weekDays() {
        return weekDays;
    }

    @Override
    public byte realmGet$weekEnds() {
        return weekEnds;
    }

    @Override
    public void realmSet$weekDays(byte weekDays) {
        this.weekDays = weekDays;
    }

    @Override
    public void realmSet$weekEnds(byte weekEnds) {
        this.weekEnds = weekEnds;
    }
}
