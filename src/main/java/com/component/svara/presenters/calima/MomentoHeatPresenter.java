/*
 * Presenter for the momento heat screen; it keeps the base event-bus flag off, so it receives no
 * bus events.
 */
package com.component.svara.presenters.calima;

import android.os.Bundle;

import com.component.svara.activities.calima.MomentoHeatActivity;

public class MomentoHeatPresenter extends CalimaBasePresenter<MomentoHeatActivity> {

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

}
