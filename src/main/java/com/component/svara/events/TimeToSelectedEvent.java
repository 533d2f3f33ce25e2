package com.component.svara.events;

/**
 * The end hour (0-23) of silent hours was picked.
 */
public class TimeToSelectedEvent {
    private final int selection;

    public TimeToSelectedEvent(int selection) {
        this.selection = selection;
    }

    public int getSelection() {
        return selection;
    }
}
