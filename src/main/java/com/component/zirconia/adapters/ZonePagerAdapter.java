/*
 * Backs a ViewPager with one ZoneSlidePageFragment per page, each given its page index. getCount
 * returns mCount, which only the constructor sets here.
 */
package com.component.zirconia.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.component.zirconia.fragments.ZoneSlidePageFragment;

public class ZonePagerAdapter extends FragmentPagerAdapter {

    Context mContext;
    int mCount;

    public ZonePagerAdapter(final Context context, final FragmentManager fragmentManager, final int pageCount) {
        super(fragmentManager);
        mContext = context;
        mCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call. The pager asks again only for positions that have no
        // fragment yet.
        return new ZoneSlidePageFragment(mContext, position);
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
