/*
 * Supplies a ViewPager with three pages. The constructor flag decides once whether every page is a
 * zone vent mode fragment or a profile vent mode fragment.
 */
package com.component.zirconia.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.component.zirconia.fragments.ProfileVentModeFragment;
import com.component.zirconia.fragments.ZoneVentModeFragment;

public class VentModeAdapter extends FragmentPagerAdapter {
    private static final int NUM_PAGES = 3;
    private Context mContext;
    private boolean mIsZoneVentMode;

    public VentModeAdapter(final Context context, final FragmentManager fragmentManager, boolean isZoneVentMode) {
        super(fragmentManager);
        mContext = context;
        mIsZoneVentMode = isZoneVentMode;
    }

    @Override
    public Fragment getItem(int position) {

        if(mIsZoneVentMode) {
            // Each call builds a new fragment that is given the page index. FragmentPagerAdapter
            // calls getItem only for a position that has no fragment in the FragmentManager yet.
            return new ZoneVentModeFragment(mContext, position);
        } else {
            return new ProfileVentModeFragment(mContext, position);
        }

    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
