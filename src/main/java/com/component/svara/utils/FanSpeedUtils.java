package com.component.svara.utils;

public class FanSpeedUtils {

    public static int convertToPercent(int voltage) {

        if (voltage < 0) {
            voltage = 0;
        }

        // Input of 2400 gives 100 and 1200 gives 50. Nothing caps values above 2400.
        float f = (float) voltage / 2400.0F;
        return Math.round(f * 100f);
    }

    public static int convertToLPS(int voltage) {

        // Quadratic conversion of the fan speed to litres per second
        return (int) Math.round(((voltage - 975) * 1.56021306e-06 + 0.01025641025641) * voltage);
    }
}
