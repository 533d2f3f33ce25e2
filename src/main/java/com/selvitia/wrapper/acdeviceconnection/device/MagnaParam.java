/*
 * Subclass of BaseParam that adds no members of its own.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

public class MagnaParam extends BaseParam {
}
