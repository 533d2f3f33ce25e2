/*
 * Shows a vertical list of VentilationProfile time slots backed by mVentProfileSlots and a
 * VentilationProfileDetailsAdapter. Callers append slots with addVentilationProfile and then call
 * profileUpdateComplete. That call sorts the slots by start time, derives each slot's end time
 * from the next later slot on a shared day, and redraws. Swiping a row deletes it at once, with no
 * confirmation: it posts a DeleteSlotEvent with the slot's row id and asks the adapter to remove
 * that position. The other public methods read the same list by position, by row id, or as a
 * whole.
 */
package com.component.zirconia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.zirconia.R;
import com.component.zirconia.adapters.VentilationProfileDetailsAdapter;
import com.component.zirconia.event.DeleteSlotEvent;
import com.component.zirconia.models.VentilationProfile;
import com.selvitia.utils.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VentilationProfileDetailsView extends RelativeLayout {

    private static final String TAG = LogUtils.makeLogTag(SettingsOptionSelectView.class);

    @BindView(R.id.option_select_recyclerView)
    protected RecyclerView mRecyclerView;


    /**
     * Handed to the adapter; the swipe handler indexes it by adapter position, so its order must
     * match the rows.
     */
    private List<VentilationProfile> mVentProfileSlots = new ArrayList<>();

    private VentilationProfileDetailsAdapter mSimpleRecyclerViewAdapter;

    private View mRootView;

    public VentilationProfileDetailsView(Context context) {
        super(context);
        init(context);
    }

    public VentilationProfileDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VentilationProfileDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // Reuses the settings_option_select_view layout, which must contain
        // option_select_recyclerView or the bind below throws.
        mRootView = inflate(context, R.layout.settings_option_select_view, null);
        ButterKnife.bind(VentilationProfileDetailsView.this, mRootView);
        addView(mRootView);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(context);
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(recyclerViewLayoutManager);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);

        mVentProfileSlots.clear();

        mSimpleRecyclerViewAdapter = new VentilationProfileDetailsAdapter(mVentProfileSlots);
        mRecyclerView.setAdapter(mSimpleRecyclerViewAdapter);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override  //Called when a user swipes left or right.
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        //Get the index corresponding to the selected position
                        int position = viewHolder.getAdapterPosition();
                        // Skips the swipe when the holder is unbound (position -1).
                        if (position >= 0) {
                            // The row id is read before removeItem so that the position still
                            // points at the swiped slot.
                            int rowID = mVentProfileSlots.get(position).getRowID();
                            EventBus.getDefault().post(new DeleteSlotEvent(rowID));
                            mSimpleRecyclerViewAdapter.removeItem(position);
                        }

                    }
                });

        itemTouchHelper.attachToRecyclerView(mRecyclerView);

    }


    /**
     * Appends without notifying the adapter, and the end time stays unset until
     * profileUpdateComplete runs.
     */
    public void addVentilationProfile(VentilationProfile slot) {
        mVentProfileSlots.add(slot);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public VentilationProfile getVentilationProfile(int position) {
        return mVentProfileSlots.get(position);
    }

    public List<VentilationProfile> getVentilationProfileSlots() {
        return mVentProfileSlots;
    }

    /**
     * Times are seconds from midnight. Example, after sorting: A starts at 28800 (08:00) with days
     * 0x01, B at 43200 (12:00) with days 0x03, C at 64800 (18:00) with days 0x02. A's first later
     * overlapping slot is B, so A ends at 43140 (11:59). B ends at 64740 (17:59) because of C. C
     * has no later slot, so it ends at 86340 (23:59).
     */
    public void profileUpdateComplete() {
        final int schedulesCount = mVentProfileSlots.size();
        // Sorted by start time, so the first later start found below is the nearest.
        Collections.sort(mVentProfileSlots, (lhs, rhs) -> Integer.compare(lhs.getStartTime(), rhs.getStartTime()));

        // For each slot, end it one minute before a later slot sharing a day, or at 23:59 if none
        for (int schedulesIndex = 0; schedulesIndex < schedulesCount; schedulesIndex++) {
            int start_time = mVentProfileSlots.get(schedulesIndex).getStartTime();
            int day_bit_mask = mVentProfileSlots.get(schedulesIndex).getDayBitMask();
            // 0 means no later slot was found; a slot that is found always starts after
            // start_time.
            int next_start_time = 0;

            for (int i = 0; i < schedulesCount; i++) {
                int candidate_start_time = mVentProfileSlots.get(i).getStartTime();
                int next_day_bit_mask = mVentProfileSlots.get(i).getDayBitMask();

                // The strict < means slots with equal start times never end each other, and no
                // slot looks ahead into the next day.
                if (start_time < candidate_start_time && (next_day_bit_mask & day_bit_mask) != 0) {
                    next_start_time = candidate_start_time;
                    break;
                }
            }

            // 86340 is 24*3600 minus 60 seconds, which is 23:59.
            mVentProfileSlots.get(schedulesIndex).setEndTime(next_start_time > 0 ? next_start_time - 60 : 86340);
        }

        if (mSimpleRecyclerViewAdapter != null)
            mSimpleRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first slot with that row id, or null if none matches.
     */
    public VentilationProfile getVentilationProfileByRowId(int rowId) {
        for (VentilationProfile profile : mVentProfileSlots) {
            if (profile.getRowID() == rowId)
                return profile;
        }
        return null;
    }

    public int getSlotsCount() {
        return mVentProfileSlots.size();
    }
}
