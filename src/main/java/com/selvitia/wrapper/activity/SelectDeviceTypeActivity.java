/*
 * Builds one button per registered component, labelled with that component's brand name. A tap
 * starts the component's add-device activity with request code 0. Components of type 1 also
 * require Wi-Fi; without it, an alert is shown and nothing starts. Any result for request code 0
 * is passed back to this activity's caller unchanged, and this activity finishes.
 */
package com.selvitia.wrapper.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.interfaces.VolutionComponent;
import com.selvitia.utils.BaseActivity;
import com.selvitia.utils.utils.ConnectionUtils;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.utils.utils.SDKResourceHelper;
import com.selvitia.wrapper.R;

import java.util.List;

public class SelectDeviceTypeActivity extends BaseActivity {
    private static final String TAG = LogUtils.makeLogTag(SelectDeviceTypeActivity.class);

    @BindView(R.id.selectDeviceTypeLayout)
    protected LinearLayout selectDeviceTypeLayout;

    public SelectDeviceTypeActivity() {
        super(R.layout.activity_select_device_type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        Drawable cancelIcon = SDKResourceHelper.getDrawable(SelectDeviceTypeActivity.this, R.drawable.cancel);
        cancelIcon.setColorFilter(SDKResourceHelper.getColor(SelectDeviceTypeActivity.this, R.color.global_tint_color), PorterDuff.Mode.SRC_ATOP);
        // The cancel icon behaves like the back button.
        setupToolbar(cancelIcon, view -> onBackPressed());
        List<VolutionComponent> components = VolutionBusinessModule.getInstance().getVolutionComponentsManager().getVolutionComponents();
        // Buttons are added in component order, so the first registered component appears at the
        // top.
        for(VolutionComponent component : components){
            addVolutionButtonToContainer(component);
        }

    }

    private void addVolutionButtonToContainer(VolutionComponent component) {
        // setupVolutionButton returns the Button from the inflated layout, so the cast holds as
        // long as that layout keeps it.
        Button selectDeviceTypeButton = (Button) setupVolutionButton(component);
        // Layout params are read only after addView, because the button was inflated with a null
        // root and gets its params from the container. The cast assumes they are LinearLayout
        // params.
        selectDeviceTypeLayout.addView(selectDeviceTypeButton);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) selectDeviceTypeButton.getLayoutParams();
        // getDimension returns pixels as a float; the cast to int drops the fraction.
        params.width = (int) getResources().getDimension(R.dimen.volution_button_width);
        params.height = (int) getResources().getDimension(R.dimen.volution_button_height);
        params.topMargin = (int) getResources().getDimension(R.dimen.volution_button_margin_top_bottom);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.volution_button_margin_top_bottom);
        selectDeviceTypeButton.setLayoutParams(params);

    }

    private View setupVolutionButton(VolutionComponent component) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.volution_button, null);
        Button button = view.findViewById(R.id.volutionButton);
        button.setText(getString(component.getBrandNameResource()));
        // The lambda captures this component, so each button starts its own component's flow.
        button.setOnClickListener(b -> addDevice(component));
        return button;
    }

    private void addDevice(VolutionComponent component) {
        // Components of device type 1 need Wi-Fi before the add flow starts.
        if (component.getDeviceType() != 1) {
            startActivityForResult(component.getAddDeviceActivity(), 0);
        } else {
            handleWiFiDeviceSelection(component);
        }
    }

    private void handleWiFiDeviceSelection(VolutionComponent component) {
        // Wi-Fi is checked at tap time, not when the buttons are built.
        if (ConnectionUtils.isWiFiAvailable(getApplicationContext())) {
            startActivityForResult(component.getAddDeviceActivity(), 0);
        } else {
            showNoConnectionAlertDialog(R.string.wifi_disabled_alertview_title, R.string.wifi_disabled_alertview_message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result code for request code 0, including a cancel, is forwarded, and this screen
        // closes.
        if (requestCode == 0) {
            setResult(resultCode);
            finish();
        }
    }
}
