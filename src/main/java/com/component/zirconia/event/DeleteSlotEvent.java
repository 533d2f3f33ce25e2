/*
 * Event holding a single row id, fixed by its constructor.
 */
package com.component.zirconia.event;

public class DeleteSlotEvent {

    int mRowId;

    public DeleteSlotEvent(int rowId) {
        mRowId = rowId;
    }

    public int getRowId() {
        return mRowId;
    }
}
