/*
 * Holds no values; only the class identity reaches the receiver.
 */
package com.component.svara.events;

public class SkyModeDismissed {
    public SkyModeDismissed() {
    }
}
