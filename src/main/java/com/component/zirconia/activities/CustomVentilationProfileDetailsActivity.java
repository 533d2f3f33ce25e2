/*
 * Edits the time slots of one ventilation profile. onCreate asks the presenter to read the
 * profile, and each slot read comes back through addVentProfileSlot. That method sends empty slots
 * to mFreeSlots and the rest to the list. Editing runs a fixed chain: the mode fragment posts
 * VentilationModeEvent, then a level dialog follows unless the mode is 0, then a days dialog, then
 * a start-time picker for a new slot, and finally saveSlot writes the slot through the presenter.
 * mEditedSlot carries the slot along that chain, and mPreviousMode and mPreviousValue let a cancel
 * put it back.
 */
package com.component.zirconia.activities;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;

import com.component.zirconia.R;
import com.component.zirconia.event.DeleteSlotEvent;
import com.component.zirconia.event.OpenOptionEvent;
import com.component.zirconia.event.VentilationModeEvent;
import com.component.zirconia.fragments.VentProfileModeFragment;
import com.component.zirconia.models.VentilationProfile;
import com.component.zirconia.presenter.VentilationProfileDetailsPresenter;
import com.component.zirconia.view.VentilationProfileDetailsView;
import com.selvitia.utils.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;

import org.greenrobot.eventbus.Subscribe;

/**
 * The time slots of one ventilation profile (extra "profileId"), read from the master. A slot is
 * changed by tapping it (mode, level, days), added in a free slot (and its start time), and
 * deleted by a swipe; each change is written to the master.
 */
@RequiresPresenter(VentilationProfileDetailsPresenter.class)
public class CustomVentilationProfileDetailsActivity extends BaseActivity<VentilationProfileDetailsPresenter> {
    private static final String TAG = LogUtils.makeLogTag(CustomVentilationProfileDetailsActivity.class);
    /**
     * Levels offered run from 1 to LEVEL_COUNT; the stored value is the level itself, not its list
     * index.
     */
    private static final int LEVEL_COUNT = 4;

    private VentilationProfileDetailsView mDetailsView;
    /**
     * The slots of the profile that hold no event, free for a new one.
     */
    private final List<VentilationProfile> mFreeSlots = new ArrayList<>();
    private VentilationProfile mEditedSlot;
    /**
     * Mode and value from before the current edit, so a cancelled level or days dialog can restore
     * them.
     */
    private int mPreviousMode;
    private int mPreviousValue;

    public CustomVentilationProfileDetailsActivity() {
        super(R.layout.custom_ventilation_profile_details_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int profileId = getIntent().getIntExtra("profileId", 0);
        // The id is also an index into the name array, so it must lie within it; with no extra it
        // is 0.
        mToolbar.setTitle(getResources().getStringArray(R.array.zirconia_profile_names)[profileId]);
        mToolbar.setTitleTextColor(Color.WHITE);
        mDetailsView = findViewById(R.id.vent_profile_details_view);
        findViewById(R.id.vent_profile_add).setOnClickListener(v -> {
            // New slots only come from the free pool; with none left the button does nothing.
            if (!mFreeSlots.isEmpty()) {
                editSlot(mFreeSlots.get(0));
            }
        });
        getPresenter().readVentilationProfileInfo(profileId);
    }

    /**
     * Each of the profile's slots as read; the empty ones are kept aside for adding.
     */
    public void addVentProfileSlot(VentilationProfile slot) {
        // Event type 0 marks an empty slot.
        if (slot.getEventType() == 0) {
            mFreeSlots.add(slot);
        } else {
            mDetailsView.addVentilationProfile(slot);
        }
    }

    public void onProfileReadingComplete() {
        mDetailsView.profileUpdateComplete();
    }

    @Subscribe
    public void onOpenOption(OpenOptionEvent event) {
        editSlot(mDetailsView.getVentilationProfile(event.getPosition()));
    }

    private void editSlot(VentilationProfile slot) {
        mEditedSlot = slot;
        new VentProfileModeFragment(slot.getEventMode()).show(getSupportFragmentManager(), VentProfileModeFragment.class.getSimpleName());
    }

    /**
     * The mode chosen for the slot; then its level (not for a stop) and its days.
     */
    @Subscribe
    public void onVentilationMode(VentilationModeEvent event) {
        mPreviousMode = mEditedSlot.getEventMode();
        mPreviousValue = mEditedSlot.getEventValue();
        mEditedSlot.setEventMode(event.getVentilationMode());
        // Mode 0 takes no level: the value is forced to 0 and the chain skips straight to the
        // days.
        if (event.getVentilationMode() == 0) {
            mEditedSlot.setEventValue(0);
            askDays();
            return;
        }
        String[] levels = new String[LEVEL_COUNT];
        for (int level = 1; level <= LEVEL_COUNT; level++) {
            levels[level - 1] = Integer.toString(level);
        }
        new AlertDialog.Builder(this).setTitle(R.string.TextLvl)
                .setSingleChoiceItems(levels, mEditedSlot.getEventValue() - 1, (dialog, which) -> {
                    dialog.dismiss();
                    mEditedSlot.setEventValue(which + 1);
                    askDays();
                })
                .setOnCancelListener(dialog -> restoreSlot()).show();
    }

    private void restoreSlot() {
        mEditedSlot.setEventMode(mPreviousMode);
        mEditedSlot.setEventValue(mPreviousValue);
    }

    private void askDays() {
        // Bit i of the mask is day i of the short weekday array. A mask of 5 (binary 101) checks
        // days 0 and 2, and the OK handler rebuilds the mask the same way from the ticked boxes.
        boolean[] days = new boolean[7];
        for (int day = 0; day < days.length; day++) {
            days[day] = (mEditedSlot.getDayBitMask() & (1 << day)) != 0;
        }
        new AlertDialog.Builder(this).setTitle(R.string.TextDays)
                .setMultiChoiceItems(R.array.weekdays_short_array, days, (dialog, which, checked) -> days[which] = checked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    int mask = 0;
                    for (int day = 0; day < days.length; day++) {
                        mask |= days[day] ? 1 << day : 0;
                    }
                    mEditedSlot.setDayBitMask(mask);
                    // A slot still in the free pool is new, so it needs a start time before it is
                    // saved; a listed slot is saved at once.
                    if (mFreeSlots.contains(mEditedSlot)) {
                        askStartTime();
                    } else {
                        saveSlot();
                    }
                })
                .setOnCancelListener(dialog -> restoreSlot())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> restoreSlot()).show();
    }

    private void askStartTime() {
        new TimePickerDialog(this, (picker, hour, minute) -> {
            // Stored as seconds from midnight: 8:30 gives 8 × 3600 + 30 × 60 = 30600. The picker
            // opens at 8:00 in 24-hour form.
            mEditedSlot.setStartTime(hour * 3600 + minute * 60);
            // Leaves the free pool before it joins the list, so the add button will not offer it
            // again.
            mFreeSlots.remove(mEditedSlot);
            mDetailsView.addVentilationProfile(mEditedSlot);
            saveSlot();
        }, 8, 0, true).show();
    }

    private void saveSlot() {
        getPresenter().updateVentProfileSlot(mEditedSlot);
        mDetailsView.profileUpdateComplete();
    }

    /**
     * Posted by the list before it drops the swiped row.
     */
    @Subscribe
    public void onDeleteSlot(DeleteSlotEvent event) {
        VentilationProfile slot = mDetailsView.getVentilationProfileByRowId(event.getRowId());
        getPresenter().deleteVentProfileSlot(slot);
        // Back in the free pool, so the add button can reuse it.
        mFreeSlots.add(slot);
    }
}
