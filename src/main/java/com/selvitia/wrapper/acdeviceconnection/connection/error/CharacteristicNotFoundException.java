/*
 * Checked exception whose message is the caller's text followed by " Characteristic not found."
 */
package com.selvitia.wrapper.acdeviceconnection.connection.error;

public class CharacteristicNotFoundException extends Exception {
    public CharacteristicNotFoundException(String message) {
        super(message + " Characteristic not found.");
    }
}
