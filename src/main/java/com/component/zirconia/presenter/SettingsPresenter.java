/*
 * Sends hard-reset and restore-settings commands through the base presenter; success disconnects,
 * and errors are ignored.
 */
package com.component.zirconia.presenter;

import com.component.zirconia.activities.SettingsActivity;

import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class SettingsPresenter extends ZirconiaBasePresenter<SettingsActivity> {

    @Subscribe
    @Override
    public void onTakeView(SettingsActivity activeView) {
        super.onTakeView(activeView);
        this.activeView = activeView;
    }

    public void sendHardResetRequest() {
        // Both requests share the same handlers, so either one disconnects on success.
        sendUpdateCommandWithResponse("hard_reset", onSuccess, onError);
    }

    public void sendRestoreSettingsRequest() {
        sendUpdateCommandWithResponse("restore_settings", onSuccess, onError);
    }

    protected Action1<Void> onSuccess = new Action1<Void>() {
        @Override
        public void call(Void response) {
            // disconnect is inherited from ZirconiaBasePresenter.
            disconnect();

        }
    };

    protected Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable e) {

        }
    };

}
