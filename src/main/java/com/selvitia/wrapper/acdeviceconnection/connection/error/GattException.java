/*
 * Checked exception carrying only the caller's message, with no added text.
 */
package com.selvitia.wrapper.acdeviceconnection.connection.error;

public class GattException extends Exception {
    public GattException(String message) {
        super(message);
    }
}
