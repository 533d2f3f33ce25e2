package com.component.zirconia.view;

import android.content.Context;

/**
 * One option row of the settings list; rows after the first show no icon.
 */
public class SettingsOptionSelectViewItem extends HomeScreenViewItem {

    public SettingsOptionSelectViewItem(Context context) {
        super(context);
    }

    public void hideOptionImages() {
        mOptionImage.setVisibility(GONE);
    }

    public void hideOption() {
        setVisibility(GONE);
    }
}
