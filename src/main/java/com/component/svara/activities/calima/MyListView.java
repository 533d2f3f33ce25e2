package com.component.svara.activities.calima;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The schedule list: a row swiped sideways across a third of the list's width is reported to the
 * OnDeleteListener by its position, instead of as a click.
 */
public class MyListView extends ListView {

    /**
     * Told which row was swiped away.
     */
    public interface OnDeleteListener {
        void onDelete(int index);
    }

    private OnDeleteListener mOnDeleteListener;
    private float mDownX;
    private int mDownPosition = INVALID_POSITION;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        mOnDeleteListener = onDeleteListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownPosition = pointToPosition((int) event.getX(), (int) event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && mDownPosition != INVALID_POSITION
                && Math.abs(event.getX() - mDownX) > getWidth() / 3f) {
            // the list forgets the touch, so no click follows the swipe
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            mOnDeleteListener.onDelete(mDownPosition);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
