package com.selvitia.utils.listeners;

import android.view.animation.Animation;

/**
 * Utility class that wraps a <code>OnAnimationDoneListener</code>. It groups and it forwards all <code>Animation</code>
 * events to the wrapped <code>OnAnimationDoneListener</code>.
 */
public class OnAnimationDoneListenerAdapter implements Animation.AnimationListener {
    /**
     * The array is used as given. With no listeners, the end event is ignored.
     */
    private final OnAnimationDoneListener[] listeners;

    /**
     * Creates an instance of the <code>OnAnimationDoneListenerAdapter</code> class.
     *
     * @param listeners the listeners to forward <code>Animation</code> events to.
     */
    public OnAnimationDoneListenerAdapter(OnAnimationDoneListener... listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Each listener is called once per animation end, in the order passed. Start and repeat
        // events are dropped.
        for (OnAnimationDoneListener listener : listeners) {
            listener.onAnimationDone();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
