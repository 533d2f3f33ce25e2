package com.component.svara.views.calima;

import android.content.Context;

import com.component.svara.adapters.MultiModeRecyclerViewAdapter.Item;

import java.util.List;

/**
 * The draft shutter screen: the multi-mode screen without the sensors switch and the basic
 * ventilation rows, as the fan then runs on sensed presence and sensed humidity only.
 */
public class DraftShutterModeView extends MultiModeView {

    public DraftShutterModeView(Context context) {
        super(context);
    }

    /**
     * The argument order is the one DraftShutterModePresenter passes.
     */
    public void setup(boolean boostActive, int boostTimeRemaining, boolean silentHoursActive,
                      boolean automaticCyclesActive, int silentFromHour, int silentToHour,
                      int cyclesLevelIndex, int fanLow, int fanMedium, int fanHigh, int unit,
                      int basicMin, int basicMax, int presenceMin, int presenceMax,
                      int humidityMin, int humidityMax) {
        setup(boostActive, boostTimeRemaining, true, silentHoursActive, automaticCyclesActive,
                silentFromHour, silentToHour, cyclesLevelIndex, fanLow, fanMedium, fanHigh, unit,
                basicMin, basicMax, presenceMin, presenceMax, humidityMin, humidityMax);
    }

    /**
     * Leaves out the first three rows: the sensors switch, the basic ventilation options and its
     * speed.
     */
    @Override
    protected List<Item> rows(List<Item> items) {
        return items.subList(3, items.size());
    }
}
