package com.component.zirconia.view;

import android.content.Context;

/**
 * One option row of a zone's details: an icon, found by its drawable name, and a name; the same
 * row as the home screen's.
 */
public class VentilationProfileViewItem extends HomeScreenViewItem {

    public VentilationProfileViewItem(Context context) {
        super(context);
    }
}
