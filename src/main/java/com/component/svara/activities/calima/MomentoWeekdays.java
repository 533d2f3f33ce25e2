/*
 * Lets the user pick the days a device runs on, using a multiple-choice list of "Everyday" and
 * Monday to Sunday, and keeps the choice as the bitmask in totalDays. A row click goes through the
 * item listener into addDays or removeDays. Each of these updates the mask and then sends the
 * whole mask through Control.getInstance().setWeekdays, so every click resends the full set. The
 * mask is saved and restored across recreation under the key "totalDays".
 */
package com.component.svara.activities.calima;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.component.svara.R;
import com.component.svara.presenters.calima.HeatDistributionPresenter;
import com.selvitia.utils.listeners.GenericCallbackWithString;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.connection.Control;
import com.selvitia.wrapper.acdeviceconnection.device.MomentoDevice;

public class MomentoWeekdays extends CalimaBaseActivity implements GenericCallbackWithString {

    ListView weekdayListView;
    /**
     * List positions are the switch cases in addDays and removeDays. Position 0 is the whole week,
     * and positions 1 to 7 map to bits 1, 2, 4 up to 64, so reordering this array changes which
     * bit a row sets.
     */
    String weekdayNames[] = new String[]{"Everyday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    /**
     * Refreshed from the ListView on every row click.
     */
    SparseBooleanArray sparseBooleanArray;
    /**
     * Weekday bitmask: Monday is 1, Tuesday 2 and so on up to Sunday 64. 127 is all seven bits.
     * Monday plus Wednesday gives 1 + 4 = 5. It starts at 0, meaning no days, for every new
     * instance, and is kept across a state restore.
     */
    int totalDays = 0;

    /**
     * Sets the content view and looks up the root frame and toolbar. The support action bar is
     * installed only when both the toolbar container and the inner toolbar are found.
     */
    @Override
    void setupLayout(int layoutId, int rootFrameId) {
        setContentView(layoutId);
        mRootLayout = findViewById(rootFrameId);
        toolbarRootView = findViewById(R.id.toolbar);
        if (toolbarRootView != null) {
            mToolbar = toolbarRootView.findViewById(R.id.pax_toolbar_top);
            if (mToolbar != null) {
                setSupportActionBar(mToolbar);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupLayout(R.layout.momento_weekdays, R.layout.momento_weekdays);

        if (savedInstanceState == null) {
            setupPopViewBackToolbar();
            getCenterLogo().setVisibility(View.GONE);
        }
        // The title is read from the connected device's fan description parameter, and getDevice()
        // is dereferenced directly here.
        setTitle(ACDeviceConnectionManager.getInstance().getDevice().
                getParam(MomentoDevice.Param.FAN_DESCRIPTION.getName(), String.class));

        ACDeviceConnectionManager.getInstance().getDevice();

        // Restores the mask written by onSaveInstanceState; without this a recreated screen would
        // start again from 0, no days.
        if (savedInstanceState != null) {
            totalDays = savedInstanceState.getInt("totalDays", 0);
        }
        weekdayListView = findViewById(R.id.listView);
        ArrayAdapter adapter = new ArrayAdapter(MomentoWeekdays.this,
                android.R.layout.simple_list_item_multiple_choice,
                android.R.id.text1, weekdayNames);
        weekdayListView.setAdapter(adapter);

        weekdayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View item, int position, long id) {


                // The cast holds for rows built from simple_list_item_multiple_choice, the layout
                // the adapter uses.
                CheckedTextView checkedTextView = ((CheckedTextView) item);
                checkedTextView.setChecked(!checkedTextView.isChecked()); // Inverse check state (new click state)

                // After the flip above, negating again gives the state the row had when this
                // handler was entered. That state is written back and decides between adding and
                // removing the day.
                boolean checked = !checkedTextView.isChecked();
                checkedTextView.setChecked(checked);
                if (checked) {
                    addDays(position);
                } else {
                    removeDays(position);
                }
                // Joins the names of checked rows with commas, e.g. Monday and Friday give
                // "Monday,Friday,", and the regex then strips the trailing commas to
                // "Monday,Friday".
                sparseBooleanArray = weekdayListView.getCheckedItemPositions();
                String ValueHolder = "";
                int i = 0;
                while (i < sparseBooleanArray.size()) {
                    if (sparseBooleanArray.valueAt(i)) {
                        ValueHolder += weekdayNames[sparseBooleanArray.keyAt(i)] + ",";

                    }
                    i++;
                }
                ValueHolder = ValueHolder.replaceAll("(,)*$", "");
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putInt("totalDays", totalDays);
    }

    /**
     * Clears a day's bit, whether or not it is currently set: removing Wednesday
     * from 5 gives 1. Position 0 clears every bit.
     */
    public void removeDays(int day) {

        switch (day) {
            case 0: // everyday
                totalDays &= ~127;
                break;

            case 1:
                totalDays &= ~1;
                break;

            case 2:
                totalDays &= ~2;
                break;

            case 3:
                totalDays &= ~4;
                break;

            case 4:
                totalDays &= ~8;
                break;
            case 5:
                totalDays &= ~16;
                break;
            case 6:
                totalDays &= ~32;
                break;
            case 7:
                totalDays &= ~64;
                break;
            default:
                break;
        }
        Control.getInstance().setWeekdays(totalDays);
    }

    /**
     * Sets the bit for a list position and sends the mask; e.g. 5 (Monday, Wednesday) plus
     * position 5, Friday, gives 5 | 16 = 21. At 127 or more every day is already set, so the
     * switch is skipped but the mask is still sent. Positions outside 0 to 7 change nothing yet
     * still send.
     */
    public void addDays(int day) {
        if (totalDays >= 127) {
            Control.getInstance().setWeekdays(totalDays);
            return;
        }

        switch (day) {
            case 0: // everyday
                totalDays = 127;
                break;

            case 1:
                totalDays |= 1;
                break;

            case 2:
                totalDays |= 2;
                break;

            case 3:
                totalDays |= 4;
                break;

            case 4:
                totalDays |= 8;
                break;
            case 5:
                totalDays |= 16;
                break;
            case 6:
                totalDays |= 32;
                break;
            case 7:
                totalDays |= 64;
                break;

            default:
                break;
        }
        Control.getInstance().setWeekdays(totalDays);
    }

    @Override
    public void callback(String message) {
        if(getPresenter() != null){

            ((HeatDistributionPresenter)getPresenter()).setFanDescription(message);
        }

    }

}
