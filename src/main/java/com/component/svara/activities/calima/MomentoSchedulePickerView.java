/*
 * Lets the user pick a start and end time on two 24-hour pickers and saves them as a schedule slot
 * on the connected device. The start picker's listener moves the end picker one hour ahead with
 * the same minute. The end picker's listener locks the end minute to the start minute. Both keep
 * the shared strHr, strMin, endHr and endMin fields in step, and saveDataForSlot reads them.
 * Saving takes the lowest slot number that Control does not report as used, sets the slot params
 * and programs the device. A second write of the update param follows, and then a dialog closes
 * the screen.
 */
package com.component.svara.activities.calima;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.Toast;
import android.util.Log;

import com.component.svara.R;
import com.component.svara.presenters.calima.HeatDistributionPresenter;
import com.selvitia.utils.listeners.GenericCallbackWithString;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.connection.Control;
import com.selvitia.wrapper.acdeviceconnection.connection.EventSlotDataUpdate;
import com.selvitia.wrapper.acdeviceconnection.device.MomentoDevice;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MomentoSchedulePickerView  extends CalimaBaseActivity implements GenericCallbackWithString {

    private static final String TAG = LogUtils.makeLogTag(MomentoSchedulePickerView.class);
    /**
     * Shared time state: strHr and strMin mirror the start picker, and endHr and endMin mirror the
     * end picker. The two listeners update them, and saveDataForSlot reads them when Save is
     * pressed.
     */
    int strHr;
    int strMin, endMin;

    int endHr;
    TimePicker startTimePicker;
    TimePicker endTimePicker;
    Button button;
    /**
     * Made visible when a save starts; onError or the slot-update event hides it again.
     */
    private ProgressBar spinner;


    private String mFanDescription;

    /**
     * Runs on the main thread after the second device write, the update param, succeeds. Tapping
     * OK dismisses the dialog and closes the activity.
     */
    protected Action1 onUpdateWritten = new Action1() {
        @Override
        public void call(Object response) {
            AlertDialog alertDialog = new AlertDialog.Builder(MomentoSchedulePickerView.this).create();
            alertDialog.setTitle("Success2 test!!");
            alertDialog.setMessage("The event is saved now. Will appear next time of launch of app.");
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
     * Second step of a save, run on the main thread once the slot params are programmed. It zeroes
     * Control's slot-read count, sets the update param and programs the device again, so the
     * update goes out only after the slot write succeeded. A failure here reaches onError, as with
     * the first write.
     */
    protected Action1 onSlotWritten = new Action1() {
        @Override
        public void call(Object response) {
            Control.getInstance().setTotalSlotRead(0);
            ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.SLOT_DATA_UPDATE.getName(), (byte) 2);

            // subscribeOn runs the device write on the io scheduler, and observeOn delivers the
            // result on the main thread, where onUpdateWritten can build and show a dialog.
            ACDeviceConnectionManager.getInstance().getDevice().programParams()
              .observeOn(AndroidSchedulers.mainThread())
              .subscribeOn(Schedulers.io())
              .subscribe(onUpdateWritten, onError);
        }
    };

    /**
     * Both writes use this. It hides the spinner and tells the user the save failed; the screen
     * stays open and Save can be pressed again.
     */
    protected Action1 onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            spinner.setVisibility(View.GONE);
            Log.e(TAG, "Saving the slot failed", throwable);
            Toast.makeText(MomentoSchedulePickerView.this, "The event could not be saved. Please try again.", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Fires when the user changes the start time. Example: picking 23:40 moves the end picker to
     * 0:40, since (23 + 1) % 24 = 0, leaving strHr 23, strMin 40, endHr 0 and endMin 40.
     */
    private TimePicker.OnTimeChangedListener startTimeChangedListener =
      new TimePicker.OnTimeChangedListener() {
          public void onTimeChanged(TimePicker timePicker,
                                    int hourOfDay, int minute) {
              // keep the end time one hour after the start time
              if (Build.VERSION.SDK_INT < 23) {
                  // The start values are stored before the end picker is touched, because the end
                  // listener copies strMin as the end minute.
                  strHr= startTimePicker.getCurrentHour();
                  strMin=startTimePicker.getCurrentMinute();

                  endTimePicker.setCurrentHour((strHr+ 1) % 24);

                  endTimePicker.setCurrentMinute(strMin);

                  endHr=endTimePicker.getCurrentHour();
                  endMin=endTimePicker.getCurrentMinute();

              } else {
                  strHr= startTimePicker.getHour();
                  strMin=startTimePicker.getMinute();

                  endTimePicker.setHour((strHr+ 1) % 24);

                  endTimePicker.setMinute(strMin);

                  endHr=endTimePicker.getHour();
                  endMin=endTimePicker.getMinute();
              }

          }
      };
    /**
     * Fires when the user changes the end time. The new hour is kept, but the minute is forced
     * back to strMin, so the end minute follows the start minute. Example: with a start of 08:15,
     * choosing 10:45 on the end picker leaves it at 10:15.
     */
    private TimePicker.OnTimeChangedListener endTimeChangedListener =
      new TimePicker.OnTimeChangedListener() {
          public void onTimeChanged(TimePicker timePicker,
                                    int hourOfDay, int minute) {
              if (Build.VERSION.SDK_INT < 23)
              {
                  endHr=endTimePicker.getCurrentHour();
                  endMin=strMin;
                  endTimePicker.setCurrentMinute(strMin);

              }
              else
              {
                  endHr=endTimePicker.getHour();
                  endMin=strMin;
                  endTimePicker.setMinute(strMin);


              }
          }
      };

    /**
     * Inflates the layout and looks up the root view by the given id. The toolbar becomes the
     * support action bar only when both the toolbar container and the inner toolbar are found; if
     * either is missing, no action bar is set here.
     */
    @Override
    void setupLayout(int layoutResID, int useStackLayout) {
        setContentView(layoutResID);
        mRootLayout =
          findViewById(useStackLayout);

        toolbarRootView =
          findViewById(R.id.toolbar);
        // Set a Toolbar to replace the ActionBar.
        if (toolbarRootView != null) {
            mToolbar =
              toolbarRootView.findViewById(R.id.pax_toolbar_top);
            if (mToolbar != null)
                setSupportActionBar(mToolbar);
        }
    }

    /**
     * Delivered on the main thread, so it can hide the spinner and show a dialog. The bus
     * registration made in onCreate is released when OK is tapped or the screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventSlotDataUpdate event)



    {
        event.getData();

        System.out.println("Working event.getData() t"+event.getData());
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        spinner.setVisibility(View.GONE);
        alertDialog.setTitle("Success3!!");

        alertDialog.setMessage("The event is saved now. Will appear next time of launch of app.");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        EventBus.getDefault().unregister(MomentoSchedulePickerView.this);
                       dialog.dismiss();
                        finish();

                    }
                });
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACDeviceConnectionManager.getInstance().getDevice();



        setupLayout(R.layout.momento_schedule_pickerview,
          R.layout.momento_schedule_pickerview);

        spinner = findViewById(R.id.progressBar2);


        // The toolbar setup and the weekday reset run only on first creation, not after a recreate
        // such as rotation, so days chosen on MomentoWeekdays survive it.
        if (savedInstanceState == null) {
            setupPopViewBackToolbar();

            getCenterLogo().setVisibility(View.GONE);
            // a new slot starts from the default days, not those picked or edited before
            Control.getInstance().setWeekdays(0);
        }
        // EventBus throws if the same subscriber is registered twice, hence the guard. This
        // registration is what lets onEventMainThread receive EventSlotDataUpdate.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The screen title is the device's fan description param, read as a String.
        setTitle(ACDeviceConnectionManager.getInstance().getDevice()
                .getParam(
                        MomentoDevice.Param.FAN_DESCRIPTION.getName(),
                        String.class));
        startTimePicker =  findViewById(R.id.simpleTimePicker); // initiate a time picker

        startTimePicker.setIs24HourView(true);
        startTimePicker.setOnTimeChangedListener(startTimeChangedListener);




        // Seeds the start fields from what the picker shows at creation, so a save made without
        // touching the picker still uses the displayed start time.
        if (Build.VERSION.SDK_INT < 23) {


            strHr= startTimePicker.getCurrentHour();
            strMin=startTimePicker.getCurrentMinute();
        } else {
            strHr= startTimePicker.getHour();
            strMin=startTimePicker.getMinute();
        }


        // A single entry, so position 0 is the only one the click listener below handles.
        String[] pickerCategories = {"Weekdays"};// write the categories after comma

        ListView listView = findViewById(R.id.listViewPicker);

        ArrayAdapter adapter = new ArrayAdapter<String>(this,
          android.R.layout.simple_list_item_1, android.R.id.text1, pickerCategories);

        listView.setAdapter(adapter);
        endTimePicker = findViewById(R.id.simpleTimePicker2); // initiate a time picker
        endTimePicker.setIs24HourView(true);
        endTimePicker.setOnTimeChangedListener(endTimeChangedListener);

        // The end picker starts one hour after the start hour, wrapping 23 to 0, and endMin copies
        // strMin.
        if (Build.VERSION.SDK_INT < 23) {

            endTimePicker.setCurrentHour((strHr+1) % 24);
            endHr=endTimePicker.getCurrentHour();
            endMin=strMin;
        }

        else
        {
            endTimePicker.setHour((strHr+1) % 24);
            endHr=endTimePicker.getHour();
            endMin=strMin;
        }


        button = findViewById(R.id.saveBtn);

        button.setOnClickListener(v -> {

            saveDataForSlot();

        });

        // Hidden until saveDataForSlot starts a write.
        spinner.setVisibility(View.GONE);


        // Position 0, Weekdays, opens MomentoWeekdays. saveDataForSlot later reads the chosen days
        // from Control, not from this screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                String enteredText = (String) listView.getItemAtPosition(position);// will give you the selected category.
                if(position==0)
                {
                    Intent intent = new Intent(getApplicationContext(), MomentoWeekdays.class);


                    startActivity(intent);
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        // a screen left without saving must not answer the next slot re-read
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shown by saveDataForSlot when the start and end hours are equal. Dismissing it leaves the
     * pickers unchanged, so the user can adjust the time and press Save again.
     */
    public void alertNotSave( ) {



        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert!!");
        alertDialog.setMessage("Cannot save event as start hour cannot be same to end hour.");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Try Again",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });

        alertDialog.show();
    }

    // Writes the chosen times into the first free slot and programs the device.
    public void saveDataForSlot() {
        ArrayList<Integer> freeSlotNums = new ArrayList<Integer>();

        // Because the end minute follows the start minute, equal hours mean a zero-length slot,
        // such as 10:20 to 10:20, and it is rejected.
        if(strHr == endHr)
        {
            alertNotSave();
        }
        else{

            // The candidates are slot numbers 0 to 26, 27 in all.
            for (int count = 0; count < 27; count++) {

                freeSlotNums.add(count);
            }
            ArrayList<Integer> usedSlotNums = Control.getInstance().getUsedSlotNums();

            // drop the slot numbers that are already in use
            for (int i = 0; i < usedSlotNums.size(); i++)
            {
                // remove(j) takes an index, so the matched number is dropped. Example: with used
                // numbers 0, 1 and 4, the list becomes 2, 3, 5 and up to 26, and slot 2 is chosen.
                for (int j = 0; j < freeSlotNums.size(); j++) {
                    if (freeSlotNums.get(j) == usedSlotNums.get(i)) {
                        freeSlotNums.remove(j);
                    }
                }
            }

            // At least one of the 27 numbers must be free. If all are in use, the list is empty
            // and get(0) throws IndexOutOfBoundsException.
            int slotnum = freeSlotNums.get(0);
            int weekdays = Control.getInstance().getWeekdays();
            // A weekday mask of 0, the value onCreate resets to, is replaced by 0x7F, the low
            // seven bits set, before it is written.
            if (weekdays == 0) {
                weekdays = 0x7F;
            }

            // The spinner stays visible until onError or the slot-update event hides it.
            spinner.setVisibility(View.VISIBLE);


            // Each param is cast to a byte: slot numbers 0 to 26, hours 0 to 23 and minutes 0 to
            // 59 all fit without loss.
            ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.SLOT_DATA_SLOTNUM.getName(),(byte) slotnum);
            ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.SLOT_DATA_ACTIVE.getName(),(byte) 1);
            ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.SLOT_DATA_WEEKDAYS.getName(),(byte) weekdays);
            ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.SLOT_DATA_STARTHOUR.getName(), (byte) strHr);
            ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.SLOT_DATA_STARTMIN.getName(), (byte) strMin);
            ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.SLOT_DATA_ENDHOUR.getName(), (byte) endHr);
            ACDeviceConnectionManager.getInstance().getDevice().setParam(MomentoDevice.Param.SLOT_DATA_VISIBLE.getName(), (byte) 1);

            // First write of a save: success continues in onSlotWritten, and failure goes to
            // onError.
            ACDeviceConnectionManager.getInstance().getDevice().programParams()
              .observeOn(AndroidSchedulers.mainThread())
              .subscribeOn(Schedulers.io())
              .subscribe(onSlotWritten, onError);
        }
    }


    /**
     * Callback from GenericCallbackWithString. It forwards the description only when a presenter
     * exists, and casts that presenter to HeatDistributionPresenter.
     */
    @Override
    public void callback(String description) {
        if(getPresenter()!=null){
            ((HeatDistributionPresenter) getPresenter()).setFanDescription(description);
        }
    }


}
