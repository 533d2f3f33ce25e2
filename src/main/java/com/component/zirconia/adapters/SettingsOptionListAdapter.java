/*
 * Lists settings options as SettingsOptionSelectViewItem rows, pairing each name with the icon
 * name at the same index in a second list. A row tap posts an OpenOptionEvent carrying the row
 * position, so subscribers identify the option by its order in the list. updateOptionsList empties
 * and refills both held lists in place, then rebinds every row.
 */
package com.component.zirconia.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.component.zirconia.event.OpenOptionEvent;
import com.component.zirconia.utils.Utils;
import com.component.zirconia.view.SettingsOptionSelectViewItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingsOptionListAdapter extends RecyclerView.Adapter<SettingsOptionListAdapter.ViewHolder> {

    private List<String> mAvailableOptions;
    /**
     * Read by the same index as mAvailableOptions. It needs at least as many entries as there are
     * options, because the row count comes from the options list alone.
     */
    private List<String> mAvailableOptionsIcon;

    public SettingsOptionListAdapter(final List<String> options, final List<String> optionsImage) {
        this.mAvailableOptions = options;
        this.mAvailableOptionsIcon = optionsImage;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        String optionName = mAvailableOptions.get(position);
        String imageName = mAvailableOptionsIcon.get(position);

        SettingsOptionSelectViewItem settingsOptionSelectViewItem = (SettingsOptionSelectViewItem) holder.itemView;
        setOptionName(settingsOptionSelectViewItem, optionName);
        setOptionImg(settingsOptionSelectViewItem, imageName);
        setClickHandler(settingsOptionSelectViewItem, position);

        // Only the first item keeps its option images.
        if (position > 0) {
            hideOptionImages(settingsOptionSelectViewItem);
        }

        // Hide the Repeater WF option if this is not the Repeater WF version.
        if(position == 7 && !Utils.IsRepeaterWFVersion()){
            settingsOptionSelectViewItem.hideOption();
        }
    }

    private void setClickHandler(SettingsOptionSelectViewItem view, final int pos) {
        view.setItemClickListener(v -> {
            // The position is fixed at bind time. Posting is skipped when the options list is
            // empty or the position is negative.
            if ((mAvailableOptions.size() > 0) && (pos >= 0)) {
                EventBus.getDefault().post(new OpenOptionEvent(pos));
            }
        });
    }

    private void setOptionName(SettingsOptionSelectViewItem view, String deviceName) {
        view.setOptionName(deviceName);
    }

    private void setOptionImg(SettingsOptionSelectViewItem view, String imageName) {
        view.setOptionImg(imageName);
    }

    private void hideOptionImages(SettingsOptionSelectViewItem view) {
        view.hideOptionImages();
    }

    public void updateOptionsList(List<String> options, List<String> optionsIcon) {
        // The lists passed to the constructor are the ones cleared and refilled, so callers
        // holding them see the change. A null list is skipped, but notifyDataSetChanged still
        // runs.
        if (mAvailableOptions != null) {
            mAvailableOptions.clear();
            mAvailableOptions.addAll(options);
        }
        if (mAvailableOptionsIcon != null) {
            mAvailableOptionsIcon.clear();
            mAvailableOptionsIcon.addAll(optionsIcon);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SettingsOptionSelectViewItem contentView = new SettingsOptionSelectViewItem(parent.getContext());
        return new ViewHolder(contentView);
    }

    @Override
    public int getItemCount() {
        return mAvailableOptions.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(SettingsOptionSelectViewItem itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
