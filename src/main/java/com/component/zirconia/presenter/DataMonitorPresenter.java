/*
 * Presenter for the data-monitor activity that only adds storing the taken view in the inherited
 * activeView field.
 */
package com.component.zirconia.presenter;

import com.component.zirconia.activities.DataMonitorActivity;

import org.greenrobot.eventbus.Subscribe;

public class DataMonitorPresenter extends ZirconiaBasePresenter<DataMonitorActivity> {

    @Override
    @Subscribe
    public void onTakeView(DataMonitorActivity view) {
        super.onTakeView(view);
        activeView = view;
    }
}
