/*
 * Connects a ZoneViewActivity's six view fields to the views in its layout and later releases
 * them. The constructor looks up each required view by id, checks its type and stores it in the
 * activity. unbind clears the same fields and drops the activity, so each binding can be unbound
 * only once.
 */
package com.component.zirconia.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.zirconia.R;
import com.google.android.material.tabs.TabLayout;

public class ZoneViewActivity_ViewBinding implements Unbinder {
  private ZoneViewActivity target;

  @UiThread
  public ZoneViewActivity_ViewBinding(ZoneViewActivity target) {
    // Without an explicit root, lookups run against the window's decor view, so the activity's
    // views must already be in its window when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ZoneViewActivity_ViewBinding(ZoneViewActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the quoted field
    // name labels that error.
    target.mTopLine = Utils.findRequiredViewAsType(source, R.id.top_line, "field 'mTopLine'", ImageView.class);
    target.mBottomLine = Utils.findRequiredViewAsType(source, R.id.bottom_line, "field 'mBottomLine'", ImageView.class);
    target.mZoneTitle = Utils.findRequiredViewAsType(source, R.id.zone_title, "field 'mZoneTitle'", TextView.class);
    target.mZoneViewPager = Utils.findRequiredViewAsType(source, R.id.zone_view_pager, "field 'mZoneViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_dots, "field 'mTabLayout'", TabLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZoneViewActivity target = this.target;
    // A second unbind fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopLine = null;
    target.mBottomLine = null;
    target.mZoneTitle = null;
    target.mZoneViewPager = null;
    target.mTabLayout = null;
    target.mSwipeRefreshLayout = null;
  }
}
