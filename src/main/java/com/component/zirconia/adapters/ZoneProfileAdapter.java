/*
 * Shows profile options as rows inflated from list_view_item, each with a text label and an icon
 * tinted with the primary_image_bg colour. When external temperature is not available, rows from
 * index 7 onward are dimmed and ignore taps. Taps on enabled rows post a ClickProfileEvent with
 * the row position.
 */
package com.component.zirconia.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.component.zirconia.R;
import com.component.zirconia.event.ClickProfileEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ZoneProfileAdapter extends RecyclerView.Adapter<ZoneProfileAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Indexed by row position, so it needs one entry for each option.
     */
    private int[] mIconList;
    private List<String> mOptionList;
    private boolean misExtTempAvailable;

    public ZoneProfileAdapter(final Context context, final List<String> optionList,
                              final int[] iconList, final boolean extTempAvailable) {
        this.mContext = context;
        this.mOptionList = optionList;
        this.mIconList = iconList;
        this.misExtTempAvailable = extTempAvailable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        holder.modeName.setText(mOptionList.get(pos));
        holder.modeIcon.setImageResource(mIconList[pos]);
        holder.modeIcon.setColorFilter(mContext.getResources().getColor(R.color.primary_image_bg), PorterDuff.Mode.SRC_ATOP);
        // Both branches set alpha and the click listener, because a recycled row may still carry
        // the other state. Example: with nine options and no external temperature, rows 7 and 8
        // are at half alpha and ignore taps, while rows 0 to 6 work.
        if(!misExtTempAvailable && pos > 6){
            holder.modeName.setAlpha(0.5f);
            holder.modeIcon.setAlpha(0.5f);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.modeName.setAlpha(1f);
            holder.modeIcon.setAlpha(1f);
            setClickHandler(holder.itemView, pos);
        }
    }

    private void setClickHandler(View view, final int pos) {
        view.setOnClickListener(v -> {
            if ((mOptionList.size() > 0) && (pos >= 0)) {
                EventBus.getDefault().post(new ClickProfileEvent(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null option list shows as an empty list.
        return (mOptionList == null) ? 0 : mOptionList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView modeIcon;
        TextView modeName;

        public ViewHolder(Context context) {
            // Inflated with no parent, so layout_* attributes on the layout's root are not
            // applied, and RecyclerView supplies default layout parameters.
            this(LayoutInflater.from(context).inflate(R.layout.list_view_item, null));
        }

        private ViewHolder(View view) {
            super(view);
            modeIcon = view.findViewById(R.id.icon);
            modeName = view.findViewById(R.id.text);
        }
    }

}
