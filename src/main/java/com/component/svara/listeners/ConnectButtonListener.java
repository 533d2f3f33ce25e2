package com.component.svara.listeners;

/**
 * Called when the user asks to connect from the serial-number keyboard (its Done key).
 */
public interface ConnectButtonListener {
    void onClick();
}
