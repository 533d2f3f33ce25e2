/*
 * Event holding one position index, set at construction and read back.
 */
package com.component.zirconia.event;

public class OpenOptionEvent {

    int mPosition;

    public OpenOptionEvent(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
