/*
 * Shows ventilation profile names as VentilationProfileViewItem rows, pairing each name with the
 * icon name at the same index in a second list. A tap posts an OpenOptionEvent carrying the row
 * position taken at bind time. updateOptionsList refills both held lists in place and rebinds
 * every row.
 */
package com.component.zirconia.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.component.zirconia.event.OpenOptionEvent;
import com.component.zirconia.view.VentilationProfileViewItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VentilationProfileAdapter extends RecyclerView.Adapter<VentilationProfileAdapter.ViewHolder> {

    private List<String> mAvailableOptions;
    /**
     * Needs at least as many entries as mAvailableOptions, which alone sets the row count.
     */
    private List<String> mAvailableOptionsIcon;

    public VentilationProfileAdapter(List<String> options, List<String> optionsImage) {
        this.mAvailableOptions = options;
        this.mAvailableOptionsIcon = optionsImage;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        String optionName = mAvailableOptions.get(position);
        String imageName = mAvailableOptionsIcon.get(position);

        VentilationProfileViewItem ventProfileViewItem = (VentilationProfileViewItem) holder.itemView;
        setOptionName(ventProfileViewItem, optionName);
        setOptionImg(ventProfileViewItem, imageName);
        setClickHandler(ventProfileViewItem, position);
    }

    private void setClickHandler(VentilationProfileViewItem view, final int pos) {
        view.setItemClickListener(v -> {
            // The event is not posted when the options list is empty.
            if ((mAvailableOptions.size() > 0) && (pos >= 0)) {
                EventBus.getDefault().post(new OpenOptionEvent(pos));
            }
        });
    }

    private void setOptionName(VentilationProfileViewItem view, String deviceName) {
        view.setOptionName(deviceName);
    }

    private void setOptionImg(VentilationProfileViewItem view, String imageName) {
        view.setOptionImg(imageName);
    }

    public void updateOptionsList(List<String> options, List<String> optionsIcon) {
        // Only the options list is checked for null. When it is null, neither list changes and no
        // refresh is sent. Both lists are emptied before appending, so their old entries are not
        // kept.
        if (mAvailableOptions != null) {
            mAvailableOptions.clear();
            mAvailableOptionsIcon.clear();
            mAvailableOptions.addAll(options);
            mAvailableOptionsIcon.addAll(optionsIcon);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VentilationProfileViewItem contentView = new VentilationProfileViewItem(parent.getContext());
        return new ViewHolder(contentView);
    }

    @Override
    public int getItemCount() {
        return mAvailableOptions.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(VentilationProfileViewItem itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
