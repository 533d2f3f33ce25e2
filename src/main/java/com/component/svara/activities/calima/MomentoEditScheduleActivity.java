/*
 * Lets the user edit the start and end time of one schedule slot on the connected device and write
 * it back. onCreate registers for EventSlotDataUpdate and reads the slot number from the intent.
 * 900 ms later it fills two 24-hour pickers from the static activeSlots list taken from Control,
 * then attaches listeners so that moving the start moves the end to one hour later. The save
 * button stages the slot fields as byte params on the device and programs them, then programs
 * SLOT_DATA_UPDATE = 2 and shows a success dialog; a failure in either write shows an error
 * dialog. The weekday choice is shared through Control's weekdays value, and a weekday bitmask can
 * be turned into day names.
 */
package com.component.svara.activities.calima;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TimePicker;

import com.component.svara.R;
import com.component.svara.presenters.calima.HeatDistributionPresenter;
import com.selvitia.utils.listeners.GenericCallbackWithString;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.connection.Control;
import com.selvitia.wrapper.acdeviceconnection.connection.EventSlotDataUpdate;
import com.selvitia.wrapper.acdeviceconnection.device.MomentoDevice;
import com.selvitia.wrapper.acdeviceconnection.request.MomentoResponseSlotData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MomentoEditScheduleActivity extends CalimaBaseActivity implements GenericCallbackWithString {

    /**
     * Times for the slot being edited, in 24-hour form (hours 0–23, minutes 0–59). They start at
     * 0, are filled from the matching active slot, then follow the pickers through the listeners;
     * saveDataForSlot writes strHr, strMin and endHr.
     */
    int strHr,strMin,endHr,endMin;
    Button button;
    TimePicker startTimePicker;
    TimePicker endTimePicker;
    /**
     * Comes from the "Slot Num" intent extra and selects both the entry read from activeSlots and
     * the slot number written to the device.
     */
    int slotNum;
    /**
     * Bitmask of the matching slot's days, copied into Control so a save keeps those days.
     */
    int weekdaysVal;
    private ProgressBar spinner;
    /**
     * Each weekdaysConversion call appends one list of day names here and returns this same list,
     * so results of earlier calls stay in it.
     */
    ArrayList<ArrayList> weekdays=new ArrayList<>();
    private String mFanDescription;
    private static List<MomentoResponseSlotData> activeSlots= new ArrayList<>();
    private static final String TAG = LogUtils.makeLogTag(MomentoEditScheduleActivity.class);

    @Override
    void setupLayout(int contentId, int appBarId) {
        // Sets the content view, then makes the inner toolbar the action bar only when both the
        // toolbar include and that inner toolbar are found; otherwise the action bar stays unset.
        setContentView(contentId);
        mRootLayout = findViewById(appBarId);
        View toolbarView = findViewById(R.id.toolbar);
        toolbarRootView = toolbarView;
        if (toolbarView != null) {
            mToolbar = toolbarView.findViewById(R.id.pax_toolbar_top);
            if (mToolbar != null) {
                setSupportActionBar(mToolbar);
            }
        }
    }

    /**
     * MAIN thread mode is needed because this hides the spinner and shows a dialog. The activity
     * unregisters when OK is pressed, before it finishes, or when it closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final EventSlotDataUpdate event){
        System.out.println("Working event.getData() t"+event.getData());
        final AlertDialog alert = new AlertDialog.Builder(this).create();
        spinner.setVisibility(View.GONE);
        alert.setTitle("Success3!!");
        alert.setMessage("The event is saved now. Will appear next time of launch of app.");
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Unregistering before finish stops a later EventSlotDataUpdate from opening
                // another dialog on this closing screen.
                EventBus.getDefault().unregister(MomentoEditScheduleActivity.this);
                finish();
            }
        });
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activeSlots is static and is replaced from Control every time the activity is created.
        activeSlots = Control.getInstance().getActiveSlots();
        // The guard matters because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        super.onCreate(savedInstanceState);
        setupLayout(R.layout.momento_schedule_pickerview, R.layout.momento_schedule_pickerview);
        // Without the extra, slotNum is 0. If no entry in activeSlots has this slot number, the pickers
        // are left as they are and the stored times stay 0.
        slotNum =Integer.valueOf(getIntent().getIntExtra("Slot Num",0));
        spinner = this.findViewById(R.id.progressBar2);
        spinner.setVisibility(View.GONE);
        // The back toolbar and hidden centre logo are set up only on a fresh start, not when the
        // activity is recreated from saved state.
        if (savedInstanceState == null) {
            setupPopViewBackToolbar();
            getCenterLogo().setVisibility(View.GONE);
        }
        // The title is the device's FAN_DESCRIPTION param, read as a String.
        setTitle(ACDeviceConnectionManager.getInstance().getDevice()
                .getParam(MomentoDevice.Param.FAN_DESCRIPTION.getName(), String.class));
        startTimePicker = findViewById(R.id.simpleTimePicker);
        startTimePicker.setIs24HourView(true);
        ListView listView;
        // The list has a single row, so position 0 is its only item and opens the weekday screen.
        String[] values = new String[] {
                "Weekdays"
        };
        listView = findViewById(R.id.listViewPicker);
        // Define a new Adapter
        // First parameter - Context
        // Second parameter - Layout for the row
        // Third parameter - ID of the TextView to which the data is written
        // Forth - the Array of data
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, values);
        // Assign adapter to ListView
        listView.setAdapter(adapter);

        endTimePicker = findViewById(R.id.simpleTimePicker2);
        endTimePicker.setIs24HourView(true);

        button = findViewById(R.id.saveBtn);
        // A save writes whatever strHr, strMin and endHr hold at the moment of the press.
        button.setOnClickListener(arg0 -> {

            saveDataForSlot();
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView Clicked item value
                String  itemValue    = (String) listView.getItemAtPosition(position);

                // Open the weekday selection
                if(position == 0)
                {
                    // Started without extras or a result; saveDataForSlot reads the weekday mask
                    // from Control, not from this activity.
                    Intent intent = new Intent(getApplicationContext(), MomentoWeekdays.class);
                    startActivity(intent);
                }


            }

        });


        // Filling the pickers from activeSlots waits 900 ms after onCreate. Until then they show their
        // own defaults.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dataForPickerView();
            }
        }, 900);

    }

    @Override
    protected void onDestroy() {
        // a screen left without saving must not answer the next slot re-read
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void dataForPickerView()
    {

        // Called from a Handler created on the main thread, so runOnUiThread runs the block at
        // once. The wrapper still keeps the picker calls on the UI thread if this is called from
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                for (MomentoResponseSlotData i : activeSlots) {
                    System.out.println(" slot num value is" + slotNum);
                    System.out.println("The response data slot num" + i.getSlotNum());
                    // Every matching entry overwrites the fields, so if several entries share
                    // slotNum, the last one wins.
                    if(i.getSlotNum() == slotNum){
                        System.out.println("The response getStrHour" + i.getStrHour());
                        System.out.println("The response getStrMin" + i.getStrMin());
                        System.out.println("The response getEndHour" + i.getEndHour());
                        strHr = i.getStrHour();
                        strMin = i.getStrMin();
                        endHr = i.getEndHour();
                        weekdaysVal = i.getWeekdays();
                        // the slot keeps its days unless new ones are picked
                        Control.getInstance().setWeekdays(weekdaysVal);
                        // setHour and setMinute exist from API 23; older versions use
                        // setCurrentHour and setCurrentMinute instead.
                        if(Build.VERSION.SDK_INT < 23)
                        {
                            startTimePicker.setCurrentHour(strHr);
                            startTimePicker.setCurrentMinute(strMin);
                            endTimePicker.setCurrentHour(endHr);
                            endTimePicker.setCurrentMinute(strMin);
                        }
                        else
                        {
                            startTimePicker.setHour(strHr);
                            startTimePicker.setMinute(strMin);
                            endTimePicker.setHour(endHr);
                            endTimePicker.setMinute(strMin);
                        }
                    }
                }

                // Listeners are attached only after the pickers are filled from activeSlots. Attached
                // earlier, the setHour calls above would fire startTimeChangedListener and replace the
                // stored end hour with start hour + 1.
                endTimePicker.setOnTimeChangedListener(endTimeChangedListener);

                startTimePicker.setOnTimeChangedListener(startTimeChangedListener);
            }
        });
    }

    // Moving the start time moves the end time to one hour later, same minute
    private TimePicker.OnTimeChangedListener startTimeChangedListener=new TimePicker.OnTimeChangedListener(){
        @Override
        public void onTimeChanged(TimePicker view, int hour, int minute) {
            // Example: moving the start to 23:30 gives end hour (23 + 1) % 24 = 0, so the end
            // reads 00:30. The modulo keeps the hour within 0–23.
            if(Build.VERSION.SDK_INT < 23)
            {
                strHr =startTimePicker.getCurrentHour();
                strMin =startTimePicker.getCurrentMinute();
                // strMin is updated before the end picker is moved because moving it fires
                // endTimeChangedListener, which copies strMin into the end minute. Reading endHr and
                // endMin back afterwards picks up whatever the end picker ended on.
                endTimePicker.setCurrentHour((strHr+1) % 24);
                endTimePicker.setCurrentMinute(strMin);
                endHr=endTimePicker.getCurrentHour();
                endMin=endTimePicker.getCurrentMinute();
            }else{
                strHr =startTimePicker.getHour();
                strMin =startTimePicker.getMinute();
                endTimePicker.setHour((strHr+1) % 24);
                endTimePicker.setMinute(strMin);
                endHr=endTimePicker.getHour();
                endMin=endTimePicker.getMinute();
            }


        }
    };

    // The end minute is kept equal to the start minute
    private TimePicker.OnTimeChangedListener endTimeChangedListener=new TimePicker.OnTimeChangedListener(){
        @Override
        public void onTimeChanged(TimePicker view, int hour, int minute) {
            if(Build.VERSION.SDK_INT < 23)
            {
                endHr=endTimePicker.getCurrentHour();
                // Any minute the user picks on the end picker is replaced by strMin, so only the
                // end hour can really be chosen here.
                endMin=strMin;
                endTimePicker.setCurrentMinute(endMin);
            }else{
                endHr=endTimePicker.getHour();
                endMin=strMin;
                endTimePicker.setMinute(endMin);
            }

        }
    };


    public void saveDataForSlot()
    {

        // The spinner is hidden again by onError or by the EventSlotDataUpdate handler.
        spinner.setVisibility(View.VISIBLE);

        int weekdaysTemp=Control.getInstance().getWeekdays();

        System.out.println(weekdaysTemp + "weekdays selected by user is");
        // A mask of 0 selects no day, so it becomes 127, every day (bits 1 to 64 all set).
        if(weekdaysTemp == 0)
        {
            weekdaysTemp=127;
        }
        // These calls stage the slot fields, each cast to a byte, on the device object, and
        // programParams below writes them. Hours and minutes fit in a byte.
        ACDeviceConnectionManager.getInstance().getDevice()
                .setParam(MomentoDevice.Param.SLOT_DATA_SLOTNUM.getName(), (byte)slotNum);

        ACDeviceConnectionManager.getInstance().getDevice()
                .setParam(MomentoDevice.Param.SLOT_DATA_ACTIVE.getName(), (byte)1);

        ACDeviceConnectionManager.getInstance().getDevice()
                .setParam(MomentoDevice.Param.SLOT_DATA_WEEKDAYS.getName(), (byte)weekdaysTemp);

        ACDeviceConnectionManager.getInstance().getDevice()
                .setParam(MomentoDevice.Param.SLOT_DATA_STARTHOUR.getName(), (byte)strHr);

        ACDeviceConnectionManager.getInstance().getDevice()
                .setParam(MomentoDevice.Param.SLOT_DATA_STARTMIN.getName(), (byte)strMin);

        ACDeviceConnectionManager.getInstance().getDevice()
                .setParam(MomentoDevice.Param.SLOT_DATA_ENDHOUR.getName(), (byte)endHr);
        ACDeviceConnectionManager.getInstance().getDevice()
                .setParam(MomentoDevice.Param.SLOT_DATA_VISIBLE.getName(), (byte)1);

        // The write runs on the io scheduler and its results come back on the main thread. The
        // callbacks need this because they touch views and show dialogs.
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSlotWritten, onError);


    }

    /**
     * Raw Action1, so it can be passed to subscribe next to onError; the emitted value is ignored.
     */
    protected Action1 onSlotWritten = new Action1() {
        @Override
        public void call(Object o) {
            // This runs only after the slot fields were programmed. The read counter is reset,
            // then a second write sends SLOT_DATA_UPDATE = 2. Both writes share onError, which
            // hides the spinner and tells the user the schedule was not saved.
            Control.getInstance().setTotalSlotRead(0);
            ACDeviceConnectionManager.getInstance().getDevice()
                    .setParam(MomentoDevice.Param.SLOT_DATA_UPDATE.getName(), (byte)2);

            ACDeviceConnectionManager.getInstance().getDevice()
                    .programParams()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(onUpdateWritten, onError);


        }
    };

    protected Action1 onUpdateWritten = new Action1() {
        @Override
        public void call(Object o) {

            // The OK button here only finishes; the EventBus registration is released in
            // onDestroy. If an EventSlotDataUpdate arrives first, onEventMainThread also shows its
            // own success dialog and hides the spinner.
            final AlertDialog alert = new AlertDialog.Builder(MomentoEditScheduleActivity.this).create();
            alert.setTitle("Success2!!");
            alert.setMessage("The event is saved now. Will appear next time of launch of app.");
            alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    finish();


                }
            });
            alert.show();

        }
    };



    /**
     * The OK button has no listener, so the screen stays open with the picker values kept and the
     * user can press save again.
     */
    protected Action1 onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            spinner.setVisibility(View.GONE);
            new AlertDialog.Builder(MomentoEditScheduleActivity.this)
                    .setTitle("Error")
                    .setMessage("The event could not be saved. Please try again.")
                    .setPositiveButton("OK", null)
                    .show();

        }
    };
    /**
     * The string becomes the presenter's fan description. With no presenter attached, the value is
     * dropped; a non-null presenter must be a HeatDistributionPresenter, or the cast throws
     * ClassCastException.
     */
    @Override
    public void callback(String channelName) {
        if (getPresenter() != null) {
            ((HeatDistributionPresenter)getPresenter()).setFanDescription(channelName);
        }
    }

    // Decodes the weekday bitmask (64 = Sun ... 1 = Mon, 127 = every day)
    public ArrayList weekdaysConversion(int weekdayMask){
        ArrayList<String> dayNames = new ArrayList<>();
        // 127 is the sum of all seven bits. This path lists the days Mon through Sun in week
        // order, unlike the path below, which lists them from Sun downwards.
        if(weekdayMask == 127){
            dayNames.add("Mon");
            dayNames.add("Tue");
            dayNames.add("Wed");
            dayNames.add("Thur");
            dayNames.add("Fri");
            dayNames.add("Sat");
            dayNames.add("Sun");
            weekdays.add(dayNames);
            return weekdays;
        }
        // Tests the bits from highest to lowest and subtracts each one found. Example: 21 = 16 + 4
        // + 1 gives Thur, Tue, Mon; 65 = 64 + 1 gives Sun, Mon.
        int base = 64;
        if(weekdayMask >= base)
        {
            weekdayMask=weekdayMask-base;
            dayNames.add("Sun");
        }
        base=base/2;
        if(weekdayMask >= base)
        {
            weekdayMask=weekdayMask-base;
            dayNames.add("Sat");
        }
        base=base/2;
        if(weekdayMask >= base)
        {
            weekdayMask=weekdayMask-base;
            dayNames.add("Fri");
        }
        base=base/2;
        if(weekdayMask >= base)
        {
            weekdayMask=weekdayMask-base;
            dayNames.add("Thur");
        }
        base=base/2;
        if(weekdayMask >= base)
        {
            weekdayMask=weekdayMask-base;
            dayNames.add("Wed");
        }
        base=base/2;
        if(weekdayMask >= base)
        {
            weekdayMask=weekdayMask-base;
            dayNames.add("Tue");
        }
        base=base/2;
        // Once the six higher bits are removed, only 0 or 1 can remain for a mask under 128, so
        // this equality tests the Mon bit.
        if(weekdayMask ==1)
        {
            dayNames.add("Mon");
        }
        // A mask of 0 adds an empty list.
        weekdays.add(dayNames);

        return weekdays;
    }



}
