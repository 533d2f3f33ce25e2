package com.component.svara.events;

import android.view.View;

/**
 * Asks the screen to push a view on its back stack.
 */
public class AddToBackStackEvent {
    private final View view;

    public AddToBackStackEvent(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
