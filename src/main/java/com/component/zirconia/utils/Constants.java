package com.component.zirconia.utils;

import com.component.zirconia.R;
import com.selvitia.utils.utils.ScreenUtils;

/**
 * Values shared by the Zirconia screens.
 */
public class Constants {

    /**
     * Colour matrix that inverts an icon in night mode (the one ScreenUtils holds).
     */
    public static final float[] NEGATIVE = ScreenUtils.NEGATIVE;

    /**
     * Ventilation profile icons, in the order of the profile names in BottomSheetFragment.
     */
    public static int[] mVentProfileIcon = {
            R.drawable.ic_zirconia_default,
            R.drawable.ic_zirconia_sleeping_room,
            R.drawable.ic_zirconia_children_room,
            R.drawable.ic_zirconia_bathroom,
            R.drawable.ic_zirconia_living_room,
            R.drawable.ic_zirconia_kitchen,
            R.drawable.ic_zirconia_holiday,
            R.drawable.ic_zirconia_cellar_heat_recovery,
            R.drawable.ic_zirconia_cellar_ventilation,
            R.drawable.ic_zirconia_summer_mode
    };
}
