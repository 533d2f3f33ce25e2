package com.component.svara.events;

/**
 * Reset device was confirmed in the device settings.
 */
public class ResetEvent {
}
