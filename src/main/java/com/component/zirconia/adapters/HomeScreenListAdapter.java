/*
 * Shows home-screen options as rows, each with a name and an icon string taken from two parallel
 * lists at the same index. A tap on a row posts an OpenOptionEvent on the default EventBus.
 * updateOptionsList replaces the contents of both lists in place and redraws every row.
 */
package com.component.zirconia.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.component.zirconia.event.OpenOptionEvent;
import com.component.zirconia.view.HomeScreenViewItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeScreenListAdapter extends RecyclerView.Adapter<HomeScreenListAdapter.ViewHolder> {

    private List<String> mAvailableOptions;

    private List<String> mAvailableOptionsIcon;

    public HomeScreenListAdapter(List<String> options, List<String> optionsIcons) {
        mAvailableOptions = options;
        mAvailableOptionsIcon = optionsIcons;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        String optionName = mAvailableOptions.get(position);

        // The icon list must hold at least as many entries as the name list, because getItemCount
        // counts names only while each position reads both lists.
        String optionIcon = mAvailableOptionsIcon.get(position);

        HomeScreenViewItem homeScreenViewItem = (HomeScreenViewItem) holder.itemView;

        setOptionName( homeScreenViewItem, optionName);

        setOptionImg(homeScreenViewItem, optionIcon);

        // The position is fixed when the row is bound, and the posted index is that bound
        // position, so the first row posts 0.
        setClickHandler(homeScreenViewItem, position);
    }

    /**
     * enables the on item click capability for particular option
     * @param homeScreenViewItem
     * @param position
     */
    private void setClickHandler(HomeScreenViewItem homeScreenViewItem, int position){
        homeScreenViewItem.setItemClickListener(v -> {
                // Taps are dropped when the options list is empty at tap time.
                if(mAvailableOptions.size() > 0 && position >= 0)
                {
                    EventBus.getDefault().post(new OpenOptionEvent(position));
                }
            });
    }

    private void setOptionName( HomeScreenViewItem homeScreenViewItem, String name) {
        homeScreenViewItem.setOptionName(name);
    }

    private void setOptionImg( HomeScreenViewItem homeScreenViewItem, String imgURL) {
        // The icon string is passed through unchanged.
        homeScreenViewItem.setOptionImg(imgURL);
    }

    /**
     * Updates the option items list to be displayed in home screen list
     * @param optionsList
     * @param optionsIconList
     */
    public void updateOptionsList(List<String> optionsList, List<String> optionsIconList) {
        // Only the names list is checked for null. The new entries are copied into the existing
        // lists, so the lists given to the constructor change too and must be mutable.
        if (mAvailableOptions != null) {
            mAvailableOptions.clear();
            mAvailableOptionsIcon.clear();
            mAvailableOptions.addAll(optionsList);
            mAvailableOptionsIcon.addAll(optionsIconList);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //inflate view item layout
        HomeScreenViewItem item =  new HomeScreenViewItem(viewGroup.getContext());
        return new ViewHolder(item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(HomeScreenViewItem listItem) {
            super(listItem);
            ButterKnife.bind(this, listItem);
        }
    }
    @Override
    public int getItemCount() {
        return mAvailableOptions.size();
    }

}
