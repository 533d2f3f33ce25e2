/*
 * Event carrying a single mode value, returned by getVentilationMode.
 */
package com.component.zirconia.event;

public class VentilationModeEvent {

    int mMode;

    public VentilationModeEvent(int mode) {
        this.mMode = mode;
    }

    public int getVentilationMode() {
        return mMode;
    }
}
