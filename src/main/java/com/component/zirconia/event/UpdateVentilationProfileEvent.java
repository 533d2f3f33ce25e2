/*
 * Event pairing a zone id with a ventilation profile value. Both are fixed in the constructor and
 * exposed only through getters.
 */
package com.component.zirconia.event;

public class UpdateVentilationProfileEvent {

    int mZoneId;
    int mVentilationProfile;

    public UpdateVentilationProfileEvent(int zoneId, int ventilationProfile) {
        mZoneId = zoneId;
        mVentilationProfile = ventilationProfile;
    }

    public int getZoneId() {
        return mZoneId;
    }

    public int getVentilationProfile() {
        return mVentilationProfile;
    }
}
