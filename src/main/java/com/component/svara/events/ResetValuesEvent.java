package com.component.svara.events;

/**
 * Reset values was confirmed in the device settings.
 */
public class ResetValuesEvent {
}
