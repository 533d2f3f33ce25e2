/*
 * Generic strategy that maps a value of type T to its section title.
 */
package com.component.svara.adapters;

public interface Sectionizer<T> {
    public String getSectionTitle(T section);
}
