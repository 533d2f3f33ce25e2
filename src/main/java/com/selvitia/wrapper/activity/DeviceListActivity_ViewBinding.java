/*
 * Connects DeviceListActivity's list view field and fab click handler. The constructors look up
 * required views under a root (the window's decor view by default) and throw if either view is
 * missing. unbind releases both.
 */
package com.selvitia.wrapper.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvitia.wrapper.R;
import com.selvitia.wrapper.view.DeviceSelectView;

public class DeviceListActivity_ViewBinding implements Unbinder {
    private DeviceListActivity target;

    /**
     * The fab is kept so unbind can detach its click listener.
     */
    private View view2131427424;

    public DeviceListActivity_ViewBinding(DeviceListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DeviceListActivity_ViewBinding(final DeviceListActivity target, View source) {
        this.target = target;

        View view;
        target.mDeviceSelectView = Utils.findRequiredViewAsType(source, R.id.device_select_view, "field 'mDeviceSelectView'", DeviceSelectView.class);
        view = Utils.findRequiredView(source, R.id.device_select_fab, "method 'fabOnClick'");
        view2131427424 = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so one tap opens
        // SelectMomentoActivity once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fabOnClick();
            }
        });
    }

    @Override
    public void unbind() {
        DeviceListActivity target = this.target;
        // A second unbind throws, because the target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDeviceSelectView = null;

        view2131427424.setOnClickListener(null);
        view2131427424 = null;
    }
}
