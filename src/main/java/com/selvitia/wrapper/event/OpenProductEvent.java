/*
 * Carries the tapped row's position from ProductListAdapter through the EventBus to its
 * subscriber.
 */
package com.selvitia.wrapper.event;

/**
 * Open product event.
 */
public class OpenProductEvent {

    int mPosition;

    public OpenProductEvent(final int position) {
        this.mPosition = position;
    }

    public int getPosition() {
        return this.mPosition;
    }
}
