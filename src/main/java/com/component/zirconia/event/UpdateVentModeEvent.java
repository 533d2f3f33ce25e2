/*
 * Field-less event that the vent mode dialog posts after it saves a zone.
 */
package com.component.zirconia.event;

public class UpdateVentModeEvent {
}
