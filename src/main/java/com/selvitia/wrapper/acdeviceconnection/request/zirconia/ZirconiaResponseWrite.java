package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

/**
 * Declares an empty class with no fields or methods.
 */
public class ZirconiaResponseWrite {
}
