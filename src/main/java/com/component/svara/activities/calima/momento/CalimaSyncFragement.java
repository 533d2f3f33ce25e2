/*
 * Lets the user pick a stored device to sync with the connected Momento device, or choose None to
 * clear the sync. onCreate merges the added devices of every component, drops those named Pax
 * Momento and lists the rest after a leading None entry, so list row n maps to filtered device n-1
 * in the parallel lists. A tap writes the sync parameters to the connected device and programs
 * them off the main thread. One of four callbacks then shows a result dialog whose OK button
 * updates the stored paired flag where needed and closes the screen.
 */
package com.component.svara.activities.calima.momento;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.component.svara.R;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.interfaces.VolutionComponent;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.utils.BaseActivity;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.MomentoDevice;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CalimaSyncFragement extends BaseActivity{

    private static final String TAG = LogUtils.makeLogTag(CalimaSyncFragement.class);
    ListView listView;
    /**
     * Holds every added device from all components; readAllAddedDevices refills it.
     */
    private List<VolutionDevice> mVolutionDevices = new ArrayList<>();
    /**
     * Holds the devices listed after None, in list order. Index i here matches list row i+1 and
     * index i of devicePinArr.
     */
    private List<VolutionDevice> mCalimaVolutionDevices = new ArrayList<>();
    VolutionDevice volutionDevice;
    /**
     * Adapter rows: None first, then one display name for each entry in mCalimaVolutionDevices.
     */
    ArrayList<String> values = new ArrayList<>();
    ArrayList<String> portAddValue = new ArrayList<>();
    ArrayList<String> deviceSofArr = new ArrayList<>();
    ArrayList<Integer> devicePinArr = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mVolutionDevices = readAllAddedDevices();
        int deviceSize = mVolutionDevices.size();
        // None is added before the loop so that it is row 0 and every device row is offset by one.
        values.add("None");
        for(int i=0; i<deviceSize; i++)
        {
            volutionDevice = mVolutionDevices.get(i);
            // Devices are skipped only on an exact name match. A device with a null name is kept,
            // because equals is called on the literal and returns false for null.
            if(!("Pax Momento".equals(volutionDevice.getName()))) {
                String name = volutionDevice.getDisplayName();
                String portAdd = volutionDevice.getAddress();
                mCalimaVolutionDevices.add(volutionDevice);
                values.add(name);
                portAddValue.add(portAdd);
                devicePinArr.add(volutionDevice.getPin());
            }

        }

        listView=findViewById(R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_checked,
                android.R.id.text1,values);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                int rssi =0;
                // Converts the list row to an index into the filtered lists, e.g. row 3 gives
                // index 2. Row 0 gives -1 and is handled by the branch below.
                Integer viewPosition = position-1;
                Byte zeroByte = 0;
                Byte oneByte = 1;

                // The first entry ("None") removes the pairing
                if(position==0){
                    // Clearing writes activation 0, status 0, RSSI 0 and zero-filled address and
                    // PIN arrays of 6 and 4 bytes, the same sizes a real pairing writes, and then
                    // programs them.
                    byte[] zeroAddress= new byte[6];
                    byte[] pinCode= new byte[4];
                    ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.CALIMA_SYNC_ACTIVATED.getName(),zeroByte);
                    ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.CALIMA_SYNC_BT_ADD.getName(),zeroAddress);
                    ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.CALIMA_SYNC_STATUS.getName(),zeroByte);
                    ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.CALIMA_SYNC_RSSI.getName(),rssi);
                    ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.CALIMA_SYNC_PINCODE.getName(),pinCode);
                // The write runs on an io thread and its result arrives on the main thread, which
                // the dialog callbacks need in order to show UI.
                ACDeviceConnectionManager.getInstance().getDevice().programParams()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(onSuccessDisconnect, onErrorDisconnect);}
                else {
                String deviceAddress =mCalimaVolutionDevices.get(viewPosition).getAddress();
                // The address must be six colon-separated hex parts. Fewer parts throw
                // ArrayIndexOutOfBoundsException and a non-hex part throws NumberFormatException;
                // neither is caught here.
                String str[] = deviceAddress.split(":");
                byte[] btAddress= new byte[6];
                // The stored integer PIN is packed big-endian into 4 bytes by toBytes.
                byte[] pinCode= toBytes(devicePinArr.get(viewPosition));
                int value =0;
                // Convert the hex parts of the Bluetooth address to bytes
                for(int j=0; j<6; j++){
                    value = Integer.parseInt(str[j],16);
                    // byteValue keeps the low 8 bits, so a part such as FF parses to 255 and is
                    // stored as -1, which has the same bit pattern.
                    btAddress[j] = ((Integer)value).byteValue();
                }
                    // Pairing sets activation 1 and status 0 together with the parsed address and
                    // PIN, then programs all five values in one call.
                    ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.CALIMA_SYNC_ACTIVATED.getName(),oneByte);
                    ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.CALIMA_SYNC_BT_ADD.getName(),btAddress);
                    ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.CALIMA_SYNC_STATUS.getName(),zeroByte);
                    ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.CALIMA_SYNC_RSSI.getName(),rssi);
                    ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.CALIMA_SYNC_PINCODE.getName(),pinCode);
                    ACDeviceConnectionManager.getInstance().getDevice().programParams()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(onSuccess, onError);

                    String itemValue = (String) listView.getItemAtPosition(position);
                }
            }
        });

    }

    /**
     * The layout is handed to the BaseActivity constructor, so findViewById in onCreate can find
     * the list after super.onCreate.
     */
    public CalimaSyncFragement() {
        super(R.layout.momento_calimasync_fragement);
    }

    /**
     * Shown after a successful pairing write. Pressing OK stores the paired flag as true and
     * closes the screen.
     */
    protected Action1 onSuccess = new Action1() {
        @Override
        public void call(Object o) {
            AlertDialog alertDialog = new AlertDialog.Builder(CalimaSyncFragement.this).create();
            alertDialog.setTitle("Success!!");
            alertDialog.setMessage("Calima is now paired with momento.");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferencesManager.getInstance().setDevicePairedCalima(true);
                            dialog.dismiss();
                            finish();
                        }
                    });

            alertDialog.show();
        }
    };

    /**
     * After a successful clear, pressing OK stores the paired flag as false.
     */
    protected Action1 onSuccessDisconnect = new Action1() {
        @Override
        public void call(Object o) {
            AlertDialog alertDialog = new AlertDialog.Builder(CalimaSyncFragement.this).create();
            alertDialog.setTitle("Alert!!");
            alertDialog.setMessage("Pairing with momento is disconnected.");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferencesManager.getInstance().setDevicePairedCalima(false);
                            dialog.dismiss();
                            finish();
                        }
                    });

            alertDialog.show();

        }
    };

    /**
     * A failed pairing write also stores the paired flag as false before closing.
     */
    protected Action1 onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable e) {
            AlertDialog alertDialog = new AlertDialog.Builder(CalimaSyncFragement.this).create();
            alertDialog.setTitle("Sorry!!");
            alertDialog.setMessage("Failed to pair calima with momento.");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferencesManager.getInstance().setDevicePairedCalima(false);
                            dialog.dismiss();
                            finish();
                        }
                    });

            alertDialog.show();
        }
    };

    /**
     * A failed clear closes the screen without changing the stored paired flag.
     */
    protected Action1 onErrorDisconnect = new Action1<Throwable>() {
        @Override
        public void call(Throwable e) {
            AlertDialog alertDialog = new AlertDialog.Builder(CalimaSyncFragement.this).create();
            alertDialog.setTitle("Sorry!!");
            alertDialog.setMessage("Disconnection Failed");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });

            alertDialog.show();
        }
    };

    /**
     * Reads all the added devices of all components from the local storage.
     *
     * @return the list of added devices
     */
    private List<VolutionDevice> readAllAddedDevices() {
        // Devices are gathered component by component, in the order the manager returns them.
        List<VolutionComponent> volutionComponents = VolutionBusinessModule.getInstance().getVolutionComponentsManager().getVolutionComponents();

        // The field is cleared and refilled in place, so the returned list is the same object as
        // mVolutionDevices, and the assignment in onCreate keeps that instance.
        this.mVolutionDevices.clear();

        for (VolutionComponent volutionComponent : volutionComponents) {
            this.mVolutionDevices.addAll(volutionComponent.getVolutionDatabaseStorage().readAddedDevices());
        }

        return this.mVolutionDevices;

    }

    /**
     * Packs an int big-endian, most significant byte first. For example, 1234 is 0x000004D2 and
     * gives {0x00, 0x00, 0x04, 0xD2}; negative values keep their two's-complement bytes.
     */
    byte[] toBytes(int i)
    {
        byte[] result = new byte[4];

        result[0] = (byte) (i >> 24);
        result[1] = (byte) (i >> 16);
        result[2] = (byte) (i >> 8);
        result[3] = (byte) (i);

        return result;
    }
}
