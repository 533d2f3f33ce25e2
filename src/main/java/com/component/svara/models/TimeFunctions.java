/*
 * Persists two byte settings, a delayed start and a running time, as Realm fields; both are
 * signed, so only -128 to 127 can be stored.
 */
package com.component.svara.models;

import io.realm.RealmObject;

public class TimeFunctions extends RealmObject {

    private byte delayedStart;
    private byte runningTime;

    public byte getDelayedStart() {
        return delayedStart;
    }

    public void setDelayedStart(byte delayedStart) {
        this.delayedStart = delayedStart;
    }

    public byte getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(byte runningTime) {
        this.runningTime = runningTime;
    }
}
