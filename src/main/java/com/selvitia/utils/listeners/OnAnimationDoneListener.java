package com.selvitia.utils.listeners;

/**
 * Called when an animation has ended.
 */
public interface OnAnimationDoneListener {
    void onAnimationDone();
}
