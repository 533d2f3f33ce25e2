package com.component.svara.events;

/**
 * Custom event fired when a new code is scanned
 */

public class ScannedCodeEvent {
    private String mScannedCode;

    /**
     * The code is stored as passed, including null or empty strings.
     */
    public ScannedCodeEvent(String scannedCode) {
        mScannedCode = scannedCode;
    }

    public String getScannedCode() {
        return mScannedCode;
    }
}
