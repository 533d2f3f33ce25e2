/*
 * Shows a connection screen whose artwork depends on device-type flags stored in
 * SharedPreferencesManager. When the connect button is pressed, it starts the add-device activity
 * of the first registered component. Sky and Zirconia flags hide the static image and centre the
 * GIF view instead; any other state keeps the static image. If the add flow returns request code 0
 * with result 0xFFFFFFFF, which is -1 (Activity.RESULT_OK), it marks the start screen closed,
 * opens DeviceListActivity, passes the result to its own caller and finishes.
 */
package com.selvitia.wrapper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.interfaces.VolutionComponent;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.utils.BaseActivity;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.wrapper.R;

import pl.droidsonroids.gif.GifImageView;

public class ConnectionActivity extends BaseActivity {


    private static final String TAG = LogUtils.makeLogTag(ConnectionActivity.class);
    ImageView image;
    GifImageView recoveredGifImageView;

    public ConnectionActivity() {
        super(R.layout.connection_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sky is tested before Zirconia, so if both flags were stored as true the Sky artwork
        // would win.
        boolean isSky = SharedPreferencesManager.getInstance().isDeviceTypeSky();
        boolean isZirconia = SharedPreferencesManager.getInstance().isDeviceTypeZirconia();
        // The FCU flag is only consulted inside the Zirconia branch, where it picks between the
        // two GIF resources.
        boolean isZirconiaFCU = SharedPreferencesManager.getInstance().isDeviceTypeZirconiaFCU();


        image = findViewById(R.id.connectionImage);
        recoveredGifImageView = findViewById(R.id.recoveredGifImageView);


        if (isSky) {
            image.setImageResource(R.drawable.sky_connect);
            // Hiding the static image leaves the GIF view as the only visible artwork for Sky
            // devices.
            image.setVisibility(View.GONE);
            recoveredGifImageView.setBackgroundResource(R.drawable.sky_icon_gif);
            // RelativeLayout.LayoutParams are only valid here if the GIF view's parent is a
            // RelativeLayout. They replace whatever sizing the layout file gave it with
            // wrap-content, centred in the parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            recoveredGifImageView.setLayoutParams(params);
        } else if (isZirconia) {
            image.setVisibility(View.GONE);
            recoveredGifImageView.setBackgroundResource(isZirconiaFCU ? R.drawable.fcu_connections : R.drawable.mzcu_connections);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            recoveredGifImageView.setLayoutParams(params);
        } else {
            image.setImageResource(R.drawable.mom_connection);
        }

        setOnClickListener(R.id.connectBtn, view -> {
            startConnection();
        });
    }

    private void startConnection() {
        // get(0) assumes at least one component is registered. Request code 0 is the value
        // onActivityResult checks for.
        SharedPreferencesManager.getInstance().setDeviceTypeCalima(false);
        startActivityForResult(VolutionBusinessModule.getInstance().getVolutionComponentsManager().getVolutionComponents().get(0).getAddDeviceActivity(),0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel (0), leaves this screen open so the user can try
        // again.
        if (requestCode == 0 && resultCode == 0xFFFFFFFF) {
            SharedPreferencesManager.getInstance().setStartScreenClosed(true);
            startActivity(DeviceListActivity.class);
            // Forwarding -1 lets a caller that started this screen with request code 0, such as
            // SelectMomentoActivity, run its own success path.
            setResult(resultCode);

            finish();
        }
    }
}
