package com.component.svara.events;

/**
 * Rename was tapped in the device settings.
 */
public class ChangeNameClickedEvent {
}
