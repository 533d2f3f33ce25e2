package com.component.zirconia.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.component.zirconia.R;
import com.component.zirconia.adapters.HomeScreenListAdapter;
import com.component.zirconia.event.GlobalBannerReadingCompleteEvent;
import com.component.zirconia.event.OpenOptionEvent;
import com.component.zirconia.presenter.ZirconiaSelectViewPresenter;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.module.business.models.SvaraDatabaseStorage;

import java.util.ArrayList;
import java.util.Arrays;

import nucleus.factory.RequiresPresenter;

import org.greenrobot.eventbus.Subscribe;

/**
 * The Zirconia unit's home screen, opened with its session set up. It reads the global banner,
 * then the master's firmware, then sets the master's clock, and lists the unit's screens.
 */
@RequiresPresenter(ZirconiaSelectViewPresenter.class)
public class ZirconiaSelectViewActivity extends BaseActivity<ZirconiaSelectViewPresenter> {

    public ZirconiaSelectViewActivity() {
        super(R.layout.zirconia_select_view_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SvaraDatabaseStorage storage = SvaraDatabaseStorage.getInstance(this);
        mToolbar.setTitle(storage.readAddedDevice(storage.getActiveDeviceId()).getDisplayName());
        mToolbar.setTitleTextColor(Color.WHITE);

        RecyclerView optionList = findViewById(R.id.home_option_list);
        optionList.setLayoutManager(new LinearLayoutManager(this));
        optionList.setAdapter(new HomeScreenListAdapter(
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.zirconia_home_options))),
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.zirconia_home_icons)))));

        // One request at a time: the unit answers one read before the next is sent.
        getPresenter().readGlobalBannerInfo();
    }

    @Subscribe
    public void onGlobalBannerReadingCompleted(GlobalBannerReadingCompleteEvent event) {
        header.init(this);
        getPresenter().readMasterImageInfo();
    }

    /**
     * Kept for the screens that depend on the master's firmware (Utils.IsRepeaterWFVersion).
     */
    public void onMasterImageInfoComplete(int imageInfo) {
        SharedPreferencesManager.getInstance().setMasterFWVersion(imageInfo);
        getPresenter().synchronizeTime();
    }

    public void timeUpdateCompleted() {
    }

    /**
     * Leaving the unit's home ends its session, as leaving a fan's mode screen does.
     */
    @Override
    public void onBackPressed() {
        getPresenter().disconnect();
        super.onBackPressed();
    }

    @Subscribe
    public void onOpenOption(OpenOptionEvent event) {
        switch (event.getPosition()) {
            case 0:
                startActivity(new Intent(this, ZoneViewActivity.class));
                break;
            case 1:
                startActivity(new Intent(this, DeviceViewActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, WarningActivity.class));
                break;
            case 3:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }
}
