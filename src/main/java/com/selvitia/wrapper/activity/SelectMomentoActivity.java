/*
 * Shows a fixed list of three product names. When ProductSelectView posts an OpenProductEvent, the
 * position picks a setup path that writes device-type flags to SharedPreferencesManager and starts
 * the next screen with request code 0. Position 0 sets the Calima flags and opens the first
 * component's add-device activity directly. Positions 1 and 2 set the Sky or Zirconia flags and
 * open ConnectionActivity, which reads those flags to pick its artwork. A result of -1 for request
 * code 0 closes the start screen, opens DeviceListActivity, forwards the result and finishes.
 */
package com.selvitia.wrapper.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.interfaces.VolutionComponent;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.utils.BaseActivity;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.wrapper.R;
import com.selvitia.wrapper.event.OpenProductEvent;
import com.selvitia.wrapper.view.ProductSelectView;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectMomentoActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(SelectMomentoActivity.class);
    @BindView(R.id.product_select_view)
    protected ProductSelectView mProductSelectView;

    public SelectMomentoActivity() {
        super(R.layout.select_momento_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // The list order must match the cases in startProductSetup: index 0 is Calima, 1 is Sky
        // and 2 is Zirconia.
        List<String> products = Arrays.asList("Pulsar", "Aviant", "Easy Connect e16");

        mProductSelectView.updateProductList(products);

    }

    @Override
    protected void onResume() {
        // EventBus throws on double registration; onPause unregisters, so each resume registers
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void openProduct(OpenProductEvent event) {
        startProductSetup(event.getPosition());
    }

    private void startProductSetup(int position) {
        // Positions outside 0 to 2 fall through the switch and do nothing.
        switch (position) {
            case 0:
                startCalimaSetup();
                break;
            case 1:
                startSkySetup();
                break;
            case 2:
                // Passing false makes ConnectionActivity show its non-FCU Zirconia artwork.
                startZirconiaSetup(false);
                break;
        }
    }

    private void startCalimaSetup() {

        // Calima is turned on and Sky and Zirconia off, so ConnectionActivity's checks would see
        // neither of the other types.
        SharedPreferencesManager.getInstance().setDeviceTypeCalima(true);
        SharedPreferencesManager.getInstance().setDeviceType(0);
        SharedPreferencesManager.getInstance().setDeviceTypeSky(false);
        SharedPreferencesManager.getInstance().setDeviceTypeZirconia(false);
        startActivityForResult(VolutionBusinessModule.getInstance().getVolutionComponentsManager().getVolutionComponents().get(0).getAddDeviceActivity(),0);


    }

    /**
     * Clears the Sky flag, records device type 1 and opens ConnectionActivity without a request
     * code, so no result comes back here.
     */
    private void startMomentoSetup() {
        SharedPreferencesManager.getInstance().setDeviceTypeSky(false);
        SharedPreferencesManager.getInstance().setDeviceType(1);
        startActivity(new Intent(getApplicationContext(), ConnectionActivity.class));

    }


    private void startKineticSetup() {
        // Builds an intent for the com.android.vending package, aims it at that package's URL
        // handler activity and opens a market URI listing.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
        launchIntent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
        launchIntent.setData(Uri.parse("market://details?id=uk.ventaxia.advance&hl"));
        startActivity(launchIntent);
    }

    private void startSkySetup() {
        SharedPreferencesManager.getInstance().setDeviceTypeSky(true);
        SharedPreferencesManager.getInstance().setDeviceTypeZirconia(false);
        SharedPreferencesManager.getInstance().setDeviceTypeCalima(false);
        SharedPreferencesManager.getInstance().setDeviceType(2);
       // Started for result, so a -1 coming back from ConnectionActivity reaches onActivityResult.
       startActivityForResult(new Intent(getApplicationContext(), ConnectionActivity.class),0);

    }





    private void startZirconiaSetup(boolean isFcu) {
        SharedPreferencesManager.getInstance().setDeviceTypeSky(false);
        SharedPreferencesManager.getInstance().setDeviceTypeCalima(false);
        SharedPreferencesManager.getInstance().setDeviceTypeZirconia(true);
        // ConnectionActivity reads this flag to choose between its two Zirconia GIFs.
        SharedPreferencesManager.getInstance().setDeviceTypeZirconiaFCU(isFcu);
        startActivityForResult(new Intent(getApplicationContext(), ConnectionActivity.class),0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0xFFFFFFFF is -1; any other result leaves this list open.
        if (requestCode == 0 && resultCode == 0xFFFFFFFF) {
            SharedPreferencesManager.getInstance().setStartScreenClosed(true);
            startActivity(DeviceListActivity.class);
            setResult(resultCode);
            finish();
        }
    }
}
