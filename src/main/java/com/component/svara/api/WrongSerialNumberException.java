package com.component.svara.api;

/**
 * A serial number that names no known fan type.
 */
public class WrongSerialNumberException extends Exception {
}
