/*
 * Extends Throwable directly, so catch (Exception e) does not catch it.
 */
package com.selvitia.wrapper.acdeviceconnection.connection.error;

public class DisconnectionException extends Throwable {
    public DisconnectionException(String s) {
        super(s);
    }
}
