/*
 * ArrayAdapter that renders DataModel schedule entries into schedule_row_item rows. It recycles
 * row views through a ViewHolder kept in each view's tag. Each row shows zero-padded start hour
 * and minute, end hour and end minute, unpadded active hours and space-joined weekday names. The
 * info icon is tagged with its row position, and the adapter itself is its click listener.
 */
package com.component.svara.activities.calima;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.component.svara.R;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapter extends ArrayAdapter<DataModel> implements View.OnClickListener {
    private ArrayList<DataModel> dataSet;
    Context mContext;

    /**
     * Holds the row's child views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView startTimeHr;
        TextView startTimeMin;
        TextView endTimeHr;
        TextView endTimeMin;
        TextView activeTime;
        TextView weekdays;
        ImageView info;
    }

    public CustomAdapter(ArrayList<DataModel> data, Context context) {
        super(context, R.layout.schedule_row_item, data);
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag that getView sets on the info icon.
        int position = (Integer) v.getTag();
        DataModel dataModel = getItem(position);
    }

    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataModel dataModel = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with attachToRoot false, because the list adds the row to its parent
            // itself.
            convertView = inflater.inflate(R.layout.schedule_row_item, parent, false);

            viewHolder.startTimeHr = convertView.findViewById(R.id.startTimeHr);
            viewHolder.startTimeMin = convertView.findViewById(R.id.startMinHr);
            viewHolder.endTimeHr = convertView.findViewById(R.id.endTimeHr);
            viewHolder.endTimeMin = convertView.findViewById(R.id.endTimeMin);
            viewHolder.activeTime = convertView.findViewById(R.id.activeTimeHr);
            viewHolder.weekdays = convertView.findViewById(R.id.weekdays);
            viewHolder.info = convertView.findViewById(R.id.item_info);

            convertView.setTag(viewHolder);
        } else {
            // Recycled rows already carry their holder in the tag from when they were inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Indexes the item's weekday list by the row's own position and casts the entry to a list
        // of names. For example, ["Mon","Tue"] joins to "Mon Tue".
        List<String> dayNames = (List<String>) dataModel.getWeekdays().get(position);
        String joinedDays = TextUtils.join(" ", dayNames);
        System.out.println("Joined"+joinedDays);

        Integer startHoursGet = dataModel.getStartHour();
        Integer startMinuteGet = dataModel.getStartMin();
        Integer endHoursGet = dataModel.getEndHour();

        String startHoursString;
        String startMinutesString;
        String endHoursString;

        // Pads single digits: 7 becomes "07", while 12 stays "12".
        if (startHoursGet < 10) {
            startHoursString = "0" + startHoursGet;
            viewHolder.startTimeHr.setText(startHoursString);
        } else {
            viewHolder.startTimeHr.setText(Integer.toString(startHoursGet));
        }

        // Both the start and end minute views take the start minute, so 5 shows as "05" in each.
        if (startMinuteGet < 10) {
            startMinutesString = "0" + startMinuteGet;
            viewHolder.startTimeMin.setText(startMinutesString);
            viewHolder.endTimeMin.setText(startMinutesString);
        } else {
            viewHolder.startTimeMin.setText(Integer.toString(startMinuteGet));
            viewHolder.endTimeMin.setText(Integer.toString(startMinuteGet));
        }

        if (endHoursGet < 10) {
            endHoursString = "0" + endHoursGet;
            viewHolder.endTimeHr.setText(endHoursString);
        } else {
            viewHolder.endTimeHr.setText(Integer.toString(endHoursGet));
        }

        // Active hours are not padded, so 3 shows as "3".
        viewHolder.activeTime.setText(Integer.toString(dataModel.getActiveHr()));
        viewHolder.weekdays.setText(joinedDays);
        // The listener and tag are set on each bind, so a recycled row reports its new position.
        viewHolder.info.setOnClickListener(this);
        viewHolder.info.setTag(position);
        // Return the completed view to render on screen
        return convertView;
    }
}
