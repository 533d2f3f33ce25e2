package com.component.svara.events;

/**
 * A level index was picked for automatic cycles.
 */
public class LevelSelectedEvent {
    private final int selection;

    public LevelSelectedEvent(int selection) {
        this.selection = selection;
    }

    public int getSelection() {
        return selection;
    }
}
