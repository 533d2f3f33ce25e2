package com.component.svara.events;

/**
 * Delete was confirmed in the device settings.
 */
public class DeleteEvent {
}
