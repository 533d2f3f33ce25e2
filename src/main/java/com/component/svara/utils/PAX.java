package com.component.svara.utils;

/**
 * Constants used for Calima and Zirconia devices.
 */

public class PAX {

    // Length of Calima ID
    public static final int CALIMA_ID_LENGTH = 8;

    // Multi mode
    public static final int MULTI_MODE = 0;

    // Draft shutter
    public static final int DRAFT_SHUTTER = 1;

    // Wall switch - Extended runtime
    public static final int WALL_SWITCH_EXTENDED_RUNTIME = 2;

    // Wall switch - No extended runtime
    public static final int WALL_SWITCH_NO_EXTENDED_RUNTIME = 3;

    // Heat Distribution
    public static final int HEAT_DISTRIBUTION = 4;

    // Momento
    public static final int MOMENTO = 5;

    // Sky
    public static final int SKY = 6;

    // Zirconia
    public static final int ZIRCONIA = 7;

}
