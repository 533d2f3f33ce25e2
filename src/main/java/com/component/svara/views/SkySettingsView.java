package com.component.svara.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings panel of the Sky screen: the same units, rename, reset and delete as
 * DeviceSettingsView, posting the same events.
 */
public class SkySettingsView extends DeviceSettingsView {

    public SkySettingsView(Context context) {
        super(context);
    }

    public SkySettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkySettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
