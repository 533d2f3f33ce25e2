package com.selvitia.utils.listeners;

/**
 * Hands a string, such as a new device name, back to its host.
 */
public interface GenericCallbackWithString {
    void callback(String value);
}
