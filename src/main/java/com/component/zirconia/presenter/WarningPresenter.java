/*
 * Presenter for the warning screen that only attaches the view, keeping it in activeView after the
 * base class handles it.
 */
package com.component.zirconia.presenter;

import com.component.zirconia.activities.WarningActivity;

import org.greenrobot.eventbus.Subscribe;

public class WarningPresenter extends ZirconiaBasePresenter<WarningActivity> {

    @Override
    @Subscribe
    public void onTakeView(final WarningActivity activeView) {
        super.onTakeView(activeView);
        this.activeView = activeView;
    }
}
