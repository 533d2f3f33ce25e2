package com.component.svara.events;

/**
 * Custom event fired when location is turned on
 */

public class LocationEnabledEvent {
}
