/*
 * Renders VentilationProfile entries as VentilationProfileDetailsViewItem rows, each showing a
 * time span, level, mode and day bit mask. A tap posts an OpenOptionEvent with the row's adapter
 * position, read at the moment of the click. removeItem deletes one entry from the held list and
 * reports only that removal, so RecyclerView shifts the rows below without rebinding them.
 */
package com.component.zirconia.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.component.zirconia.event.OpenOptionEvent;
import com.component.zirconia.models.VentilationProfile;
import com.component.zirconia.view.VentilationProfileDetailsViewItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VentilationProfileDetailsAdapter extends RecyclerView.Adapter<VentilationProfileDetailsAdapter.ViewHolder> {

    /**
     * Held by reference, so removeItem also shortens the caller's list.
     */
    private List<VentilationProfile> mAvailableOptions;

    public VentilationProfileDetailsAdapter(final List<VentilationProfile> options) {
        this.mAvailableOptions = options;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        int profileID = mAvailableOptions.get(position).getProfileID();
        int rowID = mAvailableOptions.get(position).getRowID();
        int startTime = mAvailableOptions.get(position).getStartTime();
        int endTime = mAvailableOptions.get(position).getEndTime();
        int dayBitMask = mAvailableOptions.get(position).getDayBitMask();
        int eventMode = mAvailableOptions.get(position).getEventMode();
        int eventValue = mAvailableOptions.get(position).getEventValue();
        int eventType = mAvailableOptions.get(position).getEventType();

        VentilationProfileDetailsViewItem profileViewItem = (VentilationProfileDetailsViewItem) holder.itemView;
        setTime(profileViewItem, startTime, endTime);
        // The level shown comes from the entry's event value.
        setLevel(profileViewItem, eventValue);
        setMode(profileViewItem, eventMode);
        setPeriod(profileViewItem, dayBitMask);
        // The position is taken at the click: after removeItem, rows below the removed one are
        // not rebound by notifyItemRemoved.
        setClickHandler(profileViewItem, holder);
    }

    private void setClickHandler(VentilationProfileDetailsViewItem view, final ViewHolder holder) {
        view.setItemClickListener(v -> {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no
            // current position, for example after its row was removed; the pos >= 0 check drops
            // such taps. Example: with three entries, after removeItem(0) the row that was second
            // reports 0 on its next tap.
            int pos = holder.getAdapterPosition();
            if ((mAvailableOptions.size() > 0) && (pos >= 0)) {
                EventBus.getDefault().post(new OpenOptionEvent(pos));
            }
        });
    }

    private void setTime(VentilationProfileDetailsViewItem view, int startTime, int endTime) {
        view.setTime(startTime, endTime);
    }

    private void setLevel(VentilationProfileDetailsViewItem view, int event) {
        view.setLevel(event);
    }

    private void setMode(VentilationProfileDetailsViewItem view, int mode) {
        view.setMode(mode);
    }

    private void setPeriod(VentilationProfileDetailsViewItem view, int dayBitMask) {
        view.setPeriod(dayBitMask);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VentilationProfileDetailsViewItem contentView = new VentilationProfileDetailsViewItem(parent.getContext());
        return new ViewHolder(contentView);
    }

    @Override
    public int getItemCount() {
        return mAvailableOptions.size();
    }

    public void removeItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list. The list is changed
        // before notifyItemRemoved, so the count RecyclerView reads afterwards already leaves the
        // row out.
        mAvailableOptions.remove(position);
        notifyItemRemoved(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(VentilationProfileDetailsViewItem itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
