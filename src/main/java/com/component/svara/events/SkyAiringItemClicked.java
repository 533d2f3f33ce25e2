/*
 * Carries nothing; the event's class alone is the whole message.
 */
package com.component.svara.events;

public class SkyAiringItemClicked {
    public SkyAiringItemClicked() {
    }
}
