/*
 * Opens the mode screen for a chosen device, passing the device id under the "id" extra.
 */
package com.component.svara;

import android.app.Activity;
import android.content.Intent;

import com.component.svara.activities.calima.ModeActivity;
import com.selvitia.module.business.interfaces.VolutionNavigator;
import com.selvitia.module.business.models.VolutionDevice;

public class SvaraNavigationHandler implements VolutionNavigator {
    @Override
    public void handleOpenDeviceEvent(Activity activity, VolutionDevice volutionDevice) {
        Intent intent = new Intent(activity, ModeActivity.class);
        // With NO_HISTORY the mode screen is not kept on the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("id", volutionDevice.getId());
        activity.startActivity(intent);
    }
}
