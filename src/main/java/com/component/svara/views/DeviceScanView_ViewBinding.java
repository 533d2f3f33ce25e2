/*
 * Connects a DeviceScanView to the scan animation, product frame and information text in its
 * layout. Each view is looked up by id with a type check, and the three fields are cleared again
 * on unbind.
 */
package com.component.svara.views;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.svara.R;
import com.component.svara.animations.ScanningForDeviceAnimation;

/**
 * Provides easy access to the UI of a DeviceScanView.
 */

public class DeviceScanView_ViewBinding implements Unbinder {
    private DeviceScanView target;

    public DeviceScanView_ViewBinding(DeviceScanView target) {
        // With one argument, the lookups run against the view itself.
        this(target, target);
    }

    public DeviceScanView_ViewBinding(DeviceScanView target, View source) {
        this.target = target;

        // findRequiredViewAsType fails at bind time when the id is missing or the view has another
        // type, so whichever scan layout is bound needs all three ids.
        target.scanningForDeviceAnimation = Utils.findRequiredViewAsType(source, R.id.scanning_for_device_animation, "field 'scanningForDeviceAnimation'", ScanningForDeviceAnimation.class);
        target.mDeviceProduct = Utils.findRequiredViewAsType(source, R.id.device_scan_product, "field 'mDeviceProduct'", RelativeLayout.class);
        target.mInformationView = Utils.findRequiredViewAsType(source, R.id.device_scan_information, "field 'mInformationView'", TextView.class);
    }

    @Override
    public void unbind() {
        DeviceScanView target = this.target;
        // Unbinding twice throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scanningForDeviceAnimation = null;
        target.mDeviceProduct = null;
        target.mInformationView = null;
    }
}
