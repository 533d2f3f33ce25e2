/*
 * Shows the unit's zones as pages of a ViewPager with dot tabs. onResume and a pull both go
 * through onRefresh, which starts the spinner and asks the presenter to read the zone header. The
 * presenter answers with fillZoneInfo, which builds a new ZonePagerAdapter for the zone count,
 * ties the dots to the pager and stops the spinner. An EmptyZoneEvent delivered on the event bus
 * shows a short toast.
 */
package com.component.zirconia.activities;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.zirconia.R;
import com.component.zirconia.adapters.ZonePagerAdapter;
import com.component.zirconia.event.EmptyZoneEvent;
import com.component.zirconia.presenter.ZoneViewPresenter;
import com.google.android.material.tabs.TabLayout;
import com.selvitia.utils.utils.LogUtils;

import nucleus.factory.RequiresPresenter;

import org.greenrobot.eventbus.Subscribe;

/**
 * The unit's zones as swipeable cards (name, temperature, humidity, profile, CO2). The zones are
 * read from the master each time the screen comes to the front, and on a pull.
 */
@RequiresPresenter(ZoneViewPresenter.class)
public class ZoneViewActivity extends BaseActivity<ZoneViewPresenter> implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = LogUtils.makeLogTag(ZoneViewActivity.class);

    @BindView(R.id.top_line)
    ImageView mTopLine;
    @BindView(R.id.bottom_line)
    ImageView mBottomLine;
    @BindView(R.id.zone_title)
    TextView mZoneTitle;
    @BindView(R.id.zone_view_pager)
    ViewPager mZoneViewPager;
    @BindView(R.id.tab_dots)
    TabLayout mTabLayout;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    public ZoneViewActivity() {
        super(R.layout.zone_view_activity);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields, which are null until this runs, so the refresh listener
        // below depends on it.
        ButterKnife.bind(this);
        mToolbar.setTitle(getString(R.string.TextZones));
        mToolbar.setTitleTextColor(Color.WHITE);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen rereads the zones, the same way a pull does.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The spinner is started here because a refresh from onResume is not a user pull and would
        // not show it otherwise.
        mSwipeRefreshLayout.setRefreshing(true);
        getPresenter().readZoneHeaderInfo();
    }

    /**
     * Called for each zone stored; the cards are laid out again with the stored zones.
     */
    public void fillZoneInfo(int zoneCount) {
        // A new adapter replaces every page on each call, so the pages always match the latest
        // count. For example, zoneCount 3 gives three cards and three dots.
        mZoneViewPager.setAdapter(new ZonePagerAdapter(this, getSupportFragmentManager(), zoneCount));
        // true keeps the dots in step when the adapter's data changes.
        mTabLayout.setupWithViewPager(mZoneViewPager, true);
        // Stops the spinner that onRefresh started.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe
    public void onEmptyZone(EmptyZoneEvent event) {
        // Only a toast is shown; the cards stay as they were.
        Toast.makeText(this, R.string.TextEmptyZone, Toast.LENGTH_SHORT).show();
    }
}
