/*
 * Presenter for the settings screen; on creation it turns on the base class's event-bus flag and
 * sets itself as the event context.
 */
package com.component.svara.activities.calima;

import android.os.Bundle;

import com.component.svara.presenters.calima.CalimaBasePresenter;

public class MomentoSettingPresenter extends CalimaBasePresenter<MomentoSettingScreen> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShouldUseEventBus = true;
        mEventContext = this;
    }
}
