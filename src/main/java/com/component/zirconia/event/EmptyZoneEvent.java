/*
 * Marker event with no fields; its type alone is the message.
 */
package com.component.zirconia.event;

public class EmptyZoneEvent {
}
