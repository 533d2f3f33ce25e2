/*
 * Persists three values as a Realm model: an active flag stored as a byte, and a fan speed and a
 * remaining time stored as shorts. Every public accessor delegates to the matching realmGet$ or
 * realmSet$ method instead of touching a field, so a RealmObjectProxy subclass that overrides
 * those methods redirects all reads and writes. The fields here only back plain instances. All
 * three start at 0, since the constructor does nothing beyond injecting context for a proxy.
 */
package com.component.svara.models;

import io.realm.RealmObject;
import io.realm.com_component_svara_models_BoostRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Boost extends RealmObject implements com_component_svara_models_BoostRealmProxyInterface {
    private byte active;
    private short fanSpeed;
    private short timeRemaining;

    public Boost() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public byte getActive() {
        return realmGet$active();
    }

    public void setActive(byte active) {
        realmSet$active(active);
    }

    public short getFanSpeed() {
        return realmGet$fanSpeed();
    }

    public void setFanSpeed(short fanSpeed) {
        realmSet$fanSpeed(fanSpeed);
    }

    public short getTimeRemaining() {
        return realmGet$timeRemaining();
    }

    public void setTimeRemaining(short timeRemaining) {
        realmSet$timeRemaining(timeRemaining);
    }

    @Override
    public byte realmGet$active() {
        return active;
    }

    @Override
    public short realmGet$fanSpeed() {
        return fanSpeed;
    }

    @Override
    public short realmGet$timeRemaining() {
        return timeRemaining;
    }

    @Override
    public void realmSet$active(byte active) {
        this.active = active;
    }

    @Override
    public void realmSet$fanSpeed(short fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    @Override
    public void realmSet$timeRemaining(short timeRemaining) {
        this.timeRemaining = timeRemaining;
    }
}
