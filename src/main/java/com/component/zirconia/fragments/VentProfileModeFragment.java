/*
 * Shows a dialog whose pager lets the user swipe among ventilation-mode pages and confirm one. The
 * constructor picks the start page. onCreateView binds the views, fills the pager from
 * VentModeAdapter, links the dot tabs to it and jumps to that page. Save reads the current page,
 * posts a VentilationModeEvent on the default EventBus and closes the dialog; Cancel only closes
 * it.
 */
package com.component.zirconia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.component.zirconia.R;
import com.component.zirconia.adapters.VentModeAdapter;
import com.component.zirconia.event.VentilationModeEvent;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

/**
 * Fragment showing ventilation modes dialog
 */
public class VentProfileModeFragment extends DialogFragment {

    @BindView(R.id.tab_dots)
    protected TabLayout    mTabLayout;
    @BindView(R.id.view_pager)
    protected ViewPager    mViewPager;
    protected Action1      onSuccess = new Action1() {
                                                 @Override
                                                 public void call(Object object) {
                                                 }
                                             };
    protected Action1      onError   = new Action1<Throwable>() {
                                                 @Override
                                                 public void call(Throwable throwable) {
                                                 }
                                             };
    private int            mPosition;

    /**
     * With this constructor the start page stays 0, because the page chosen through the other
     * constructor is held only in a field and not in the fragment's arguments.
     */
    public VentProfileModeFragment() {
    }

    public VentProfileModeFragment(int position) {
        // Any value above 2 falls back to page 0, e.g. 5 opens page 0 while 2 opens page 2.
        mPosition = position > 2 ? 0 : position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_ventilation_mode_dialog, container, false);
        ButterKnife.bind(this, view);
        VentModeAdapter adapter = new VentModeAdapter(getContext(), getChildFragmentManager(), false);
        mViewPager.setAdapter(adapter);
        // Passing true makes the tabs rebuild when the adapter's data changes, so the dots follow
        // the page count.
        mTabLayout.setupWithViewPager(mViewPager, true);
        // This comes after setAdapter because the pager has no pages to select before then.
        mViewPager.setCurrentItem(mPosition);
        return view;
    }

    @OnClick(R.id.save)
    public void saveClick() {
        int position = mViewPager.getCurrentItem();
        int mode = 0;
        // Pages 0, 1 and 2 post the same number as the mode; any other index keeps the default 0.
        switch(position) {
            case 0:
                mode = 0;
                break;
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 2;
                break;
        }
        // The event is posted before dismiss, so subscribers get the choice even though the dialog
        // then closes.
        EventBus.getDefault().post(new VentilationModeEvent(mode));
        dismiss();
    }

    @OnClick(R.id.cancel)
    public void cancelClick() {
        dismiss();
    }
}
