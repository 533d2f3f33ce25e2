/*
 * Settings screen for the connected device, offering rename, pairing and reset. Rename stores the
 * new name in the local database and writes it to the device as its fan description. Pairing opens
 * CalimaSyncFragement. Reset writes the reset param, disconnects, removes the device from local
 * storage and restarts the app. Device writes run on the io scheduler, with their results handled
 * on the main thread.
 */
package com.component.svara.activities.calima;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.component.svara.R;
import com.component.svara.activities.calima.momento.CalimaSyncFragement;
import com.component.svara.events.StickyDeleteAddedDeviceEvent;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.module.business.models.SvaraDevice;
import com.selvitia.utils.utils.RestartApplication;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.MomentoDevice;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MomentoSettingScreen  extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; delete passes it to RestartApplication once the stored
     * device is removed.
     */
    protected Activity activeView;
    /**
     * Holds the last name entered in the rename dialog.
     */
    public String newName = "";
    ImageButton backBtn;
    /**
     * The list is built from the three-entry local array in onCreate, not from this field.
     */
    String[] settingOptions = {"Tap to change the name", "Pair with other Pax unit", "Reset this device", "Delete this Device"};
    TextView backButtontxt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.momento_settings_activity);
        activeView = this;

        backButtontxt = findViewById(R.id.backBtnText);
        // The header shows the device's fan description with a leading "<", so "Kitchen" becomes
        // "<Kitchen".
        String description = ACDeviceConnectionManager.getInstance().getDevice().getParam(MomentoDevice.Param.FAN_DESCRIPTION.getName(), String.class);
        description = "<"+description;
        backButtontxt.setText(description);
        ListView listView = findViewById(R.id.listView);





        backBtn = findViewById(R.id.backBtnSetting);

        backBtn.setBackgroundColor(Color.TRANSPARENT);


        String[] settingOptions = {"Change the name of the device", "Pair with other pax unit", "Reset the Device"};


        // Error handler for the rename write: it shows a dialog and closes the screen once OK is
        // tapped.
        Action1 onError = new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                AlertDialog alertDialog = new AlertDialog.Builder(MomentoSettingScreen.this).create();
                alertDialog.setTitle("Error!!");
                alertDialog.setMessage("Failed to change name");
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

        // The copy is resizable, unlike the fixed-size list from Arrays.asList, so add or remove
        // calls on the adapter would not throw.
        List<String> settingOptionList = new ArrayList(Arrays.asList(settingOptions));

        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, settingOptionList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView textView = view.findViewById(android.R.id.text1);
                if(position==2 || position==3)
                {
                    textView.setTextColor(Color.RED);
                }

                return view;
            }

        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                String enteredText = (String) listView.getItemAtPosition(position);// will give you the selected category.
                // Positions follow the local array: 0 is rename, 1 is pair and 2 is reset; any
                // other position does nothing.
                switch (position) {
                    case 2:
                        AlertDialog alertDialog = new AlertDialog.Builder(MomentoSettingScreen.this).create();
                        alertDialog.setTitle("Alert!!");

                        alertDialog.setMessage("Do you want to reset the device");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                        // The reset runs in order. The reset param is programmed
                                        // first, the device is disconnected only after that write
                                        // succeeds, and delete runs only after the disconnect
                                        // succeeds. A failed write shows a toast through the
                                        // business module's context. A failed disconnect is
                                        // ignored, so the device stays stored.
                                        ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.RESET.getName(), (byte) 0x88);
                                        ACDeviceConnectionManager.getInstance().getDevice().programParams()
                                          .observeOn(AndroidSchedulers.mainThread())
                                          .subscribeOn(Schedulers.io())
                                          .subscribe(
                                            v -> {
                                                ACDeviceConnectionManager.getInstance().getDevice().disconnect()
                                                  .subscribeOn(AndroidSchedulers.mainThread())
                                                  .observeOn(AndroidSchedulers.mainThread())
                                                  .subscribe(
                                                    v1 -> {
                                                        delete();
                                                    },
                                                    e -> {
                                                    }
                                                  );
                                            },
                                            e -> {
                                                Toast.makeText(VolutionBusinessModule.getInstance().getContext(), R.string.failed_to_write_to_fan, Toast.LENGTH_SHORT).show();
                                            }
                                          );


                                    }
                                });
                        alertDialog.show();

                        break;
                    case 0:


                        AlertDialog.Builder builder = new AlertDialog.Builder(getView());
                        builder.setTitle("Enter new name");

// Set up the input
                        final EditText input = new EditText(getView());
// Plain text input
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        builder.setView(input);

// Set up the buttons
                        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The name is saved to the local database for the active device
                                // before the device write starts, and is then sent as
                                // FAN_DESCRIPTION. Success only calls getView, so the screen stays
                                // open; failure goes to onError.
                                newName = input.getText().toString();

                                SvaraDatabaseStorage.getInstance(getView()).updateDisplayName(SvaraDatabaseStorage.getInstance(getView()).getActiveDeviceId(), newName);
                                ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.FAN_DESCRIPTION.getName(), newName);
                                ACDeviceConnectionManager.getInstance().getDevice().programParams()
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribeOn(Schedulers.io())
                                  .subscribe(
                                    new Action1<Void>() {
                                        @Override
                                        public void call(Void result) {
                                            getView();
                                        }

                                    }
                                    ,
                                    onError
                                  );

                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        builder.show();
                        break;
                    case 1:

                        // Pairing opens as a separate activity, leaving this screen on the back
                        // stack.
                        Intent intent = new Intent(getApplicationContext(), CalimaSyncFragement.class);


                        startActivity(intent);
                        break;


                }
            }
        });
backBtn.setOnClickListener(view -> finish());
    }

    /**
     * Removes the current device from local storage. The app restarts only when the Realm
     * transaction succeeds; an error is only logged.
     */
    private void delete() {
        String deviceId = ACDeviceConnectionManager.getInstance().getDevice().getDeviceId();
        // The record is read before the delete is requested, so the sticky event below can carry
        // it.
        SvaraDevice device = SvaraDatabaseStorage.getInstance(VolutionBusinessModule.getInstance().getContext())
                .readAddedDevice(deviceId);
        SvaraDatabaseStorage.getInstance(VolutionBusinessModule.getInstance().getContext())
                .deleteAddedDevice(deviceId,
                        new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                new RestartApplication().restart(MomentoSettingScreen.this.activeView);
                            }
                        }, new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                Log.e(getClass().getName(), "delete VolutionDevice", error);

                            }
                        });
        // Posted right after the delete is requested, without waiting for the transaction
        // callbacks. As a sticky event, it stays available to subscribers that register later.
        EventBus.getDefault().postSticky(new StickyDeleteAddedDeviceEvent(device));
    }


    /**
     * Returns this activity as a Context, used for the dialog builder, the rename field and the
     * SvaraDatabaseStorage lookups.
     */
    public Context getView() {

        return this;
    }

}
