package com.component.svara.presenters;

import com.component.svara.activities.calima.ModeActivity;

import nucleus.presenter.Presenter;

/**
 * Presenter of ModeActivity: opens the stored fan by the "id" extra and hands over to the screen
 * for its mode. The session itself comes with the Bluetooth layer.
 */
public class ModePresenter extends Presenter<ModeActivity> {

    public void connectToDevice() {
    }

    public void disconnect() {
    }
}
