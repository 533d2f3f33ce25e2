/*
 * String UUIDs of the BLE services and characteristics a client uses to address this device. They
 * cover a connection service with PIN code and confirmation, a configuration service, status, fan
 * and sensor characteristics, and the standard Generic Access and Device Information entries. As
 * interface fields they are implicitly public, static and final.
 */
package com.selvitia.wrapper.acdeviceconnection.utils;

public interface MomentoUuid {

    /* Service: Mom Connection. */
    String SERVICE_MOM_CONNECTION = "e6834e4b-7b3a-48e6-91e4-f1d005f564d3";
    /**
     * The connection service and its PIN characteristics carry the same values as in PaxUuid and
     * SkyDeviceUuid.
     */
    String CHARACTERISTIC_PIN_CODE = "4cad343a-209a-40b7-b911-4d9b3df569b2";
    String CHARACTERISTIC_PIN_CONFIRMATION = "d1ae6b70-ee12-4f6d-b166-d2063dcaffe1";

    /* Service: Calima Configuration. */
    String SERVICE_MOM_CONFIG = "75430500-d8c7-11e6-88f3-8fb4792b4153";
    /**
     * The configuration characteristics share the 754305xx prefix family of SERVICE_MOM_CONFIG and
     * differ only in the last two digits of their first group.
     */
    String CHARACTERISTIC_FACTORY_SETTINGS_CHANGED = "75430501-d8c7-11e6-88f3-8fb4792b4153";
    String CHARACTERISTIC_MODE = "7543050e-d8c7-11e6-88f3-8fb4792b4153";
    String CHARACTERISTIC_HEATING_LEVEL = "75430503-d8c7-11e6-88f3-8fb4792b4153";
    String CHARACTERISTIC_CALIMA_SYNC = "75430504-d8c7-11e6-88f3-8fb4792b4153";
    String CHARACTERISTIC_CALIMA_DESCRIPTION = "75430505-d8c7-11e6-88f3-8fb4792b4153";
    String CHARACTERISTIC_NUMBER_OF_SLOTS = "75430506-d8c7-11e6-88f3-8fb4792b4153";
    String CHARACTERISTIC_SLOT_SELECTION = "75430507-d8c7-11e6-88f3-8fb4792b4153";
    String CHARACTERISTIC_SLOT_DATA = "75430508-d8c7-11e6-88f3-8fb4792b4153";
    String CHARACTERISTIC_SLOT_NAME = "75430509-d8c7-11e6-88f3-8fb4792b4153";
    String CHARACTERISTIC_CLOCK = "7543050b-d8c7-11e6-88f3-8fb4792b4153";
    String CHARACTERISTIC_RESET = "7543050c-d8c7-11e6-88f3-8fb4792b4153";
    String CHARACTERISTIC_SLOT_DATA_UPDATE = "7543050311-d8c7-11e6-88f3-8fb4792b4153";

    /* Service: Mom Status. */
    String SERVICE_MOM_STATUS = "1a46a853-e5ed-4696-bac0-70e346884a26";
    /**
     * The status service and characteristic match the values of the same names in PaxUuid and
     * SkyDeviceUuid.
     */
    String CHARACTERISTIC_STATUS = "25a824ad-3021-4de9-9f2f-60cf8d17bded";

    /* Characteristic on Fan Module in Fan_Service. */
    String CHARACTERISTIC_FAN_DESCRIPTION = "b85fa07a-9382-4838-871c-81d045dcc2ff";
    String CHARACTERISTIC_BLE_ADDRESS = "b85fa07a-9382-4838-871c-81d045dcc2ff";

    /* Characteristic on Sensor Module in Sensor Service. */
    String CHARACTERISTIC_SENSOR_DATA = "528b80e8-c47a-4c0a-bdf1-916a7748f412";

    /* BLE Generic Access Profile. */
    String SERVICE_GENERIC_ACCESS_PROFILE = "00001800-0000-1000-8000-00805f9b34fb";
    /**
     * These are Bluetooth 16-bit assigned numbers expanded over the base
     * 0000xxxx-0000-1000-8000-00805f9b34fb: 0x1800 is Generic Access, 0x2A00 is Device Name and
     * 0x2A01 is Appearance.
     */
    String CHARACTERISTIC_DEVICE_NAME = "00002a00-0000-1000-8000-00805f9b34fb";
    String CHARACTERISTIC_APPEARANCE = "00002a01-0000-1000-8000-00805f9b34fb";

    /* BLE Device Information service. */
    String SERVICE_DEVICE_INFORMATION = "0000180a-0000-1000-8000-00805f9b34fb";

    /* Firmware Characteristics. */
    String CHARACTERISTIC_SOFTWARE_REVISION = "00002a28-0000-1000-8000-00805f9b34fb";
    /**
     * These are Device Information characteristics 0x2A27, 0x2A24, 0x2A29 and 0x2A25. Unlike the
     * other two interfaces, this one has no firmware revision entry (0x2A26).
     */
    String CHARACTERISTIC_HARDWARE_REVISION = "00002a27-0000-1000-8000-00805f9b34fb";
    String CHARACTERISTIC_MODEL_NUMBER = "00002a24-0000-1000-8000-00805f9b34fb";
    String CHARACTERISTIC_MANUFACTURER_NAME = "00002a29-0000-1000-8000-00805f9b34fb";
    String CHARACTERISTIC_SERIAL_NUMBER = "00002a25-0000-1000-8000-00805f9b34fb";
}
