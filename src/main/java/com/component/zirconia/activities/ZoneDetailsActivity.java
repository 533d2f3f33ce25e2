/*
 * Loads the zone from storage by position. showOptions then rebuilds the first two option rows
 * from the zone's profile and mode. Boost, pause and a per-zone cancel post events carrying the
 * zone id on EventBus, while a global cancel and renaming go through the presenter. Choosing a
 * profile posts an update event, changes the stored zone inside a storage transaction and
 * refreshes the rows. A rename sends the name, then changes the stored zone and the title the same
 * way. Mode changes arrive as UpdateVentModeEvent and refresh the rows. mProfileSheet is set when
 * the sheet opens and is dismissed when a profile is picked.
 */
package com.component.zirconia.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.component.zirconia.R;
import com.component.zirconia.adapters.VentilationProfileAdapter;
import com.component.zirconia.event.BoostEvent;
import com.component.zirconia.event.CancelEvent;
import com.component.zirconia.event.ClickProfileEvent;
import com.component.zirconia.event.OpenOptionEvent;
import com.component.zirconia.event.PauseEvent;
import com.component.zirconia.event.UpdateVentModeEvent;
import com.component.zirconia.event.UpdateVentilationProfileEvent;
import com.component.zirconia.fragments.BottomSheetFragment;
import com.component.zirconia.fragments.SelectVentModeFragment;
import com.component.zirconia.models.ZoneItem;
import com.component.zirconia.presenter.ZoneDetailsPresenter;
import com.component.zirconia.utils.ZirconiaDatabaseStorage;
import com.selvitia.utils.dialogs.ChangeDeviceNameDialog;
import com.selvitia.utils.listeners.GenericCallbackWithString;
import com.selvitia.utils.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nucleus.factory.RequiresPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One zone (extra "position": its index among the stored zones): boost, pause, cancel and rename,
 * and the option rows for its ventilation profile (from the bottom sheet), its ventilation mode
 * (mode, speed and duration from the mode dialog), its profile's time slots and its humidity and
 * CO2 thresholds. Each change is sent to the master.
 */
@RequiresPresenter(ZoneDetailsPresenter.class)
public class ZoneDetailsActivity extends BaseActivity<ZoneDetailsPresenter> implements GenericCallbackWithString {
    private static final String TAG = LogUtils.makeLogTag(ZoneDetailsActivity.class);
    /**
     * This is the rename dialog's limit on the name's length.
     */
    private static final int MAX_ZONE_NAME_LENGTH = 16;
    /**
     * The profile values the master uses, in the order of the bottom sheet's rows.
     */
    private static final List<Integer> PROFILES = Arrays.asList(0, 1, 2, 3, 4, 5, 6, -3, -2, -4);
    /**
     * The mode icons in the order of the mode dialog's pages (master values 3, 2, 1).
     */
    private static final String[] MODE_ICONS = {"ic_zirconia_fan_stop", "ic_zirconia_ventilation_mode", "ic_zirconia_heat_recovery_fan"};

    /**
     * This is the zone's index among the stored zones and is 0 when the extra is absent. It is
     * also passed to the mode dialog.
     */
    private int mPosition;
    private ZoneItem mZoneItem;
    private VentilationProfileAdapter mOptionAdapter;
    private BottomSheetFragment mProfileSheet;

    public ZoneDetailsActivity() {
        super(R.layout.zone_details_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getIntent().getIntExtra("position", 0);
        // The zone is read once, and later profile and name changes are made on this object.
        mZoneItem = ZirconiaDatabaseStorage.getInstance(this).readAddedZone(mPosition);
        mToolbar.setTitle(mZoneItem.getZoneName());
        mToolbar.setTitleTextColor(Color.WHITE);

        RecyclerView optionList = findViewById(R.id.zone_option_list);
        optionList.setLayoutManager(new LinearLayoutManager(this));
        mOptionAdapter = new VentilationProfileAdapter(new ArrayList<>(), new ArrayList<>());
        optionList.setAdapter(mOptionAdapter);
        // The rows are filled at once from the stored values.
        showOptions();

        findViewById(R.id.zone_boost).setOnClickListener(v -> EventBus.getDefault().post(new BoostEvent(mZoneItem.getZoneId())));
        findViewById(R.id.zone_pause).setOnClickListener(v -> EventBus.getDefault().post(new PauseEvent(mZoneItem.getZoneId())));
        // A command running on all zones is cancelled on all of them.
        findViewById(R.id.zone_cancel).setOnClickListener(v -> {
            // A command running on all zones is cancelled through the presenter; otherwise only
            // this zone's id is posted.
            if (mZoneItem.isGlobalcommand()) {
                getPresenter().cancelVentilationMode();
            } else {
                EventBus.getDefault().post(new CancelEvent(mZoneItem.getZoneId()));
            }
        });
        findViewById(R.id.zone_rename).setOnClickListener(v -> {
            // The dialog's result arrives in callback below.
            ChangeDeviceNameDialog dialog = new ChangeDeviceNameDialog(MAX_ZONE_NAME_LENGTH);
            dialog.setOldName(mZoneItem.getZoneName());
            dialog.setIsZoneView(true);
            dialog.show(getSupportFragmentManager(), ChangeDeviceNameDialog.TAG);
        });
    }

    /**
     * Rows: profile, ventilation mode, the profile's time slots, humidity and CO2 thresholds.
     */
    private void showOptions() {
        // A profile value not in PROFILES gives -1, which is clamped to row 0. For example, -2
        // gives 8, and 7 gives -1, which becomes 0.
        int profile = Math.max(PROFILES.indexOf(mZoneItem.getVentilationProfile()), 0);
        // Mode 3 maps to page 0, 2 to 1 and 1 to 2. Values above 3 clamp to page 0, and values
        // below 1 clamp to page 2; for example, 0 gives 3, which clamps to 2.
        int modePage = Math.min(Math.max(3 - mZoneItem.getVentilationMode(), 0), 2);
        List<String> names = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.zirconia_zone_options)));
        List<String> icons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.zirconia_zone_option_icons)));
        // Only rows 0 and 1 are replaced. The profile arrays must list their entries in PROFILES
        // order, with at least ten of them.
        names.set(0, getResources().getStringArray(R.array.zirconia_profile_names)[profile]);
        icons.set(0, getResources().getStringArray(R.array.zirconia_profile_icons)[profile]);
        icons.set(1, MODE_ICONS[modePage]);
        mOptionAdapter.updateOptionsList(names, icons);
    }

    @Subscribe
    public void onOpenOption(OpenOptionEvent event) {
        switch (event.getPosition()) {
            case 0:
                // The sheet is kept so that onProfileClicked can dismiss it.
                mProfileSheet = new BottomSheetFragment(this);
                mProfileSheet.show(getSupportFragmentManager(), BottomSheetFragment.class.getSimpleName());
                break;
            case 1:
                // The mode dialog is given the zone's position, not its id.
                new SelectVentModeFragment(mPosition).show(getSupportFragmentManager(), SelectVentModeFragment.class.getSimpleName());
                break;
            case 2:
                // Only the day profiles (0-6) have time slots.
                if (mZoneItem.getVentilationProfile() >= 0) {
                    // The profile value itself is passed as profileId.
                    startActivity(new Intent(this, CustomVentilationProfileDetailsActivity.class)
                            .putExtra("profileId", mZoneItem.getVentilationProfile()));
                }
                break;
            case 3:
            case 4:
                // Rows 3 and 4 share one screen: isHumidity is true for row 3 and false for row 4,
                // the CO2 row.
                startActivity(new Intent(this, ZoneThresholdSettingsActivity.class)
                        .putExtra("zoneId", mZoneItem.getZoneId())
                        .putExtra("isHumidity", event.getPosition() == 3));
                break;
        }
    }

    @Subscribe
    public void onProfileClicked(ClickProfileEvent event) {
        // This relies on the sheet opened in case 0 having set mProfileSheet.
        mProfileSheet.dismiss();
        // The event's position is the sheet row, so row 7 gives profile -3.
        int profile = PROFILES.get(event.getPosition());
        EventBus.getDefault().post(new UpdateVentilationProfileEvent(mZoneItem.getZoneId(), profile));
        ZirconiaDatabaseStorage storage = ZirconiaDatabaseStorage.getInstance(this);
        // The stored zone is changed between openTransaction and closeTransaction.
        storage.openTransaction();
        mZoneItem.setVentilationProfile(profile);
        storage.closeTransaction();
        // The rows are rebuilt so that row 0 shows the new profile's name and icon.
        showOptions();
    }

    @Subscribe
    public void onVentModeUpdated(UpdateVentModeEvent event) {
        // showOptions reads the mode from mZoneItem.
        showOptions();
    }

    /**
     * The new name from the rename dialog.
     */
    @Override
    public void callback(String name) {
        // The name goes to the presenter first, and then the stored zone and the title are
        // updated.
        getPresenter().setZoneName(mZoneItem.getZoneId(), name);
        ZirconiaDatabaseStorage storage = ZirconiaDatabaseStorage.getInstance(this);
        storage.openTransaction();
        mZoneItem.setZoneName(name);
        storage.closeTransaction();
        mToolbar.setTitle(name);
    }
}
