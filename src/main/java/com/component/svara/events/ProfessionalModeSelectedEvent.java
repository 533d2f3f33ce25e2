/*
 * Wraps one int mode fixed at construction; getMode returns it unchanged, and there is no setter.
 */
package com.component.svara.events;

/**
 * Event carrying the selected professional mode
 */

public class ProfessionalModeSelectedEvent {
    private int mSelectedMode;

    public ProfessionalModeSelectedEvent(int modeType) {
        mSelectedMode = modeType;
    }

    public int getMode() {
        return mSelectedMode;
    }
}
