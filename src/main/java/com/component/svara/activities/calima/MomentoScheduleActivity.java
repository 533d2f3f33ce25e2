/*
 * Lists the device's schedule slots and lets the user open one for editing, add a new one or
 * delete one. onCreate takes the active slots from Control and skips those recorded as deleted. It
 * builds DataModel rows (start time, end hour, duration, days) together with a slotNum list at the
 * same indexes and sets the adapter. A delete stages an inactive slot and programs the device. On
 * success it records the deletion in Control and programs SLOT_DATA_UPDATE = 1, with a dialog for
 * success or failure. onRestart rebuilds the rows after 1.5 s.
 */
package com.component.svara.activities.calima;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.component.svara.R;
import com.selvitia.utils.listeners.GenericCallbackWithString;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.connection.Control;
import com.selvitia.wrapper.acdeviceconnection.device.MomentoDevice;
import com.selvitia.wrapper.acdeviceconnection.request.MomentoResponseSlotData;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MomentoScheduleActivity extends CalimaBaseActivity implements GenericCallbackWithString {
    private static final String TAG = LogUtils.makeLogTag(MomentoScheduleActivity.class);


    MyListView listView;
    /**
     * Static, so every instance shares it. It is replaced with Control's active slots in onCreate.
     */
    private static List<MomentoResponseSlotData> activeSlots = new ArrayList<>();
    Button button;
    /**
     * weekdaysConversion appends each slot's day list to this field and returns the field itself.
     */
    ArrayList weekdays = new ArrayList();
    /**
     * Scratch value for the slot being processed in readDataForSlot.
     */
    int durationHr;
    /**
     * Slot numbers in row order, at the same indexes as dataModels. A clicked or deleted position
     * maps through it to the device slot number.
     */
    ArrayList slotNum = new ArrayList();
    /**
     * Slot numbers deleted so far. readDataForSlot skips them, and onCreate replaces this list
     * with Control's list only when Control's list is non-empty.
     */
    ArrayList slotNumToDel = new ArrayList();
    private final Stack<View> mBackStack = new Stack();

    ArrayList<DataModel> dataModels = new ArrayList();
    private CustomAdapter adapter;
    private String mFanDescription;
    private RelativeLayout mRootLayout2;
    /**
     * Visible from onCreate until readDataForSlot has set the adapter.
     */
    private ProgressBar spinner;

    @Override
    void setupLayout(int layoutResource,int toolbarResId) {
        setContentView(layoutResource);
        mRootLayout = findViewById(toolbarResId);
        toolbarRootView = findViewById(R.id.toolbar);
        if(toolbarRootView != null) {
            mToolbar = toolbarRootView.findViewById(R.id.pax_toolbar_top);
            if(mToolbar != null){
                setSupportActionBar(mToolbar);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.momento_schedule_activity, R.layout.momento_schedule_activity);
        spinner = findViewById(R.id.progressBar1);
        spinner.setVisibility(View.VISIBLE);
        activeSlots = Control.getInstance().getActiveSlots();

        listView = findViewById(R.id.list);
        button = findViewById(R.id.addNewEventBtn);
        if(savedInstanceState == null) {
            setupPopViewBackToolbar();
            getCenterLogo().setVisibility(View.GONE);
        }
        String fanDescription =
                ACDeviceConnectionManager.getInstance()
                        .getDevice()
                        .getParam(MomentoDevice.Param.FAN_DESCRIPTION.getName(), String.class);
        setTitle(fanDescription);
        if (Control.getInstance().getSlotDeleted().size() > 0) {
            slotNumToDel = Control.getInstance().getSlotDeleted();
        }
        // Rows and the adapter are built before the delete listener is attached, because that
        // listener calls notifyDataSetChanged on the adapter.
        readDataForSlot();
        deleteRowList();
        clickListView();
        clickNewEvent();

        // Removes itself on the first layout change and does nothing else.
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                listView.removeOnLayoutChangeListener(this);
            }
        });
    }



    public void clickNewEvent() {
        button.setOnClickListener(
                (myView) -> {
                    Intent newSlotIntent = new Intent(getApplicationContext(), MomentoSchedulePickerView.class);
                    startActivity(newSlotIntent);
                });
    }

    public void clickListView() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent editSlotIntent = new Intent(getApplicationContext(), MomentoEditScheduleActivity.class);
                // The row position indexes slotNum, and the slot number is passed as an int under
                // the "Slot Num" extra.
                editSlotIntent.putExtra("Slot Num", ((Integer) slotNum.get(position)).intValue());
                startActivity(editSlotIntent);
            }
        });
    }

    /**
     * Appends to dataModels and slotNum without clearing them, so a rebuild must clear those lists
     * first, as onRestart does. It creates a new adapter on every call.
     */
    public void readDataForSlot() {
        for (MomentoResponseSlotData slot : activeSlots) {
            // The int cast makes contains compare boxed Integers, which matches the int values
            // added on deletion.
            if (slotNumToDel.contains((int) slot.getSlotNum())) {
                continue;
            }

            int startHour = slot.getStrHour();
            int endHour = slot.getEndHour();
            // A slot that ends before it starts runs past midnight
            if (startHour > endHour) {
                // For example, start 22 and end 6 give 24 - (22 - 6) = 8 hours. Equal start and
                // end hours give 0.
                durationHr = 24 - (startHour - endHour);
            } else {
                durationHr = endHour - startHour;
            }

            weekdays = weekdaysConversion(slot.getWeekdays());
            dataModels.add(
                    new DataModel(
                            slot.getStrHour(),
                            slot.getStrMin(),
                            slot.getEndHour(),
                            durationHr,
                            weekdays));
            slotNum.add(Integer.valueOf(slot.getSlotNum()));
            Control.getInstance().setUsedSlotNums(slotNum);
        }
        adapter = new CustomAdapter(dataModels, getApplicationContext());

        listView.setAdapter(adapter);
        spinner.setVisibility(View.GONE);
    }

    // Deleting a row deactivates its slot on the device and remembers it as deleted
    public void deleteRowList() {
        // Selects the slot through SLOT_DATA_SLOTNUM, marks it inactive with SLOT_DATA_ACTIVE = 0,
        // sets the other slot fields to 1, then programs everything in one write.
        listView.setOnDeleteListener(
                new MyListView.OnDeleteListener() {
                    @Override
                    public void onDelete(int index) {
                        // Remove from each list at the same index so they stay aligned.
                        dataModels.remove(index);
                        weekdays.remove(index);

                        int slotToDelete = (int) slotNum.get(index);
                        slotNum.remove(index);
                        ACDeviceConnectionManager.getInstance()
                                .getDevice()
                                .setParam(
                                        MomentoDevice.Param.SLOT_DATA_SLOTNUM.getName(),
                                        (byte) slotToDelete);
                        ACDeviceConnectionManager.getInstance()
                                .getDevice()
                                .setParam(MomentoDevice.Param.SLOT_DATA_ACTIVE.getName(), (byte) 0);
                        ACDeviceConnectionManager.getInstance()
                                .getDevice()
                                .setParam(MomentoDevice.Param.SLOT_DATA_WEEKDAYS.getName(), (byte) 1);
                        ACDeviceConnectionManager.getInstance()
                                .getDevice()
                                .setParam(MomentoDevice.Param.SLOT_DATA_STARTHOUR.getName(), (byte) 1);
                        ACDeviceConnectionManager.getInstance()
                                .getDevice()
                                .setParam(MomentoDevice.Param.SLOT_DATA_STARTMIN.getName(), (byte) 1);
                        ACDeviceConnectionManager.getInstance()
                                .getDevice()
                                .setParam(MomentoDevice.Param.SLOT_DATA_ENDHOUR.getName(), (byte) 1);
                        ACDeviceConnectionManager.getInstance()
                                .getDevice()
                                .setParam(MomentoDevice.Param.SLOT_DATA_VISIBLE.getName(), (byte) 1);
                        ACDeviceConnectionManager.getInstance()
                                .getDevice()
                                .programParams()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(event -> {
                                    // The slot is recorded as deleted only once the device write
                                    // has succeeded.
                                    slotNumToDel.add(slotToDelete);
                                    Control.getInstance().setSlotDeleted(slotNumToDel);
                                    onSlotWritten.call(event);
                                }, onError);
                        // The row disappears at once, before the device write completes. If the
                        // write fails, onError shows its dialog and finishes the activity.
                        adapter.notifyDataSetChanged();
                    }
                });
    }
	/**
	 * Final step of a delete: shows a success dialog after the SLOT_DATA_UPDATE write.
	 */
	protected Action1 onUpdateWritten = new Action1() {
        @Override
        public void call(Object event) {

            AlertDialog alert = new AlertDialog.Builder(MomentoScheduleActivity.this).create();
            alert.setTitle("Success!!");
            alert.setMessage("Calima is now paired with momento.");
            alert.setButton(
                    AlertDialog.BUTTON_NEUTRAL,
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alert.show();
        }
    };
    /**
     * Second step: sets SLOT_DATA_UPDATE to 1 and programs again. Success goes to onUpdateWritten and
     * failure to onError.
     */
    protected Action1 onSlotWritten = new Action1() {

        @Override
        public void call(Object event) {

            ACDeviceConnectionManager.getInstance()
                    .getDevice()
                    .setParam(MomentoDevice.Param.SLOT_DATA_UPDATE.getName(), (byte) 1);

            ACDeviceConnectionManager.getInstance()
                    .getDevice()
                    .programParams()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(onUpdateWritten, onError);
        }
    };
    /**
     * Shared failure handler for both delete writes. Pressing OK dismisses the dialog and finishes
     * the activity.
     */
    protected Action1 onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            AlertDialog alert = new AlertDialog.Builder(MomentoScheduleActivity.this).create();
            alert.setTitle("Sorry!!");
            alert.setMessage("Failed to pair calima with momento.");
            alert.setButton(
                    AlertDialog.BUTTON_NEUTRAL,
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            alert.show();
        }
    };
    @Override
    protected void onRestart() {
        super.onRestart();

        System.out.println("Working event.getData()onRestart");

        // After 1.5 s the rows are rebuilt from activeSlots, which is not re-read from Control here.
        // readDataForSlot() replaces the adapter first.
        new Handler().postDelayed(
                new Runnable() {

                    @Override
                    public void run() {
                        dataModels.clear();
                        weekdays.clear();
                        slotNum.clear();
                        readDataForSlot();
                        adapter.notifyDataSetChanged();
                    }
                },
                1500);
    }

    // Decodes the weekday bit mask (Mon = 1 ... Sun = 64) into day names
    public ArrayList weekdaysConversion(int weekdayMask) {

        // A new list of day names is built for each call, then appended to the weekdays field as
        // one element.
        ArrayList days = new ArrayList();
        // 127 has all seven day bits set, so it lists the whole week from Monday.
        if (weekdayMask == 127) {
            days.add("Mon");
            days.add("Tue");
            days.add("Wed");
            days.add("Thur");
            days.add("Fri");
            days.add("Sat");
            days.add("Sun");
            weekdays.add(days);
        } else {
            // Bits are taken from the highest down, so days come out Sunday first. For example, 21
            // = 16 + 4 + 1 gives Fri, Wed, Mon.
            if (weekdayMask >= 64) {
                days.add("Sun");
                weekdayMask = weekdayMask - 64;
            }
            if (weekdayMask >= 32) {
                days.add("Sat");
                weekdayMask = weekdayMask - 32;
            }
            if (weekdayMask >= 16) {
                days.add("Fri");
                weekdayMask = weekdayMask - 16;
            }
            if (weekdayMask >= 8) {
                days.add("Thur");
                weekdayMask = weekdayMask - 8;
            }
            if (weekdayMask >= 4) {

                days.add("Wed");
                weekdayMask = weekdayMask - 4;
            }
            if (weekdayMask >= 2) {
                days.add("Tue");
                weekdayMask = weekdayMask - 2;
            }
            if (weekdayMask == 1) {
                days.add("Mon");
            }

            weekdays.add(days);
        }

        return weekdays;
    }

    @Override
    public void callback(String s) {
        // The presenter is fetched but its result is not used.
        getPresenter();
    }
}
