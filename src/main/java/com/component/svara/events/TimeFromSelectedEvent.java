package com.component.svara.events;

/**
 * The start hour (0-23) of silent hours was picked.
 */
public class TimeFromSelectedEvent {
    private final int selection;

    public TimeFromSelectedEvent(int selection) {
        this.selection = selection;
    }

    public int getSelection() {
        return selection;
    }
}
