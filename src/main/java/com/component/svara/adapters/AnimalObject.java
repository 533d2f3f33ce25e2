/*
 * Mutable holder pairing a name with a type; both fields are public and unvalidated.
 */
package com.component.svara.adapters;

public class AnimalObject {

    public String name;
    public String type;

    public AnimalObject(String name, String type) {
        this.name = name;
        this.type = type;
    }

}
