/*
 * String UUIDs of the BLE services and characteristics for the Sky device. Many names here also
 * appear in PaxUuid and MomentoUuid, sometimes with different values. A class implementing two of
 * these interfaces cannot refer to a shared name by its simple name, because the reference is
 * ambiguous to the compiler. Such a class must qualify it, as in
 * SkyDeviceUuid.CHARACTERISTIC_MODE.
 */
package com.selvitia.wrapper.acdeviceconnection.utils;

public interface SkyDeviceUuid {

    /* Service: Sky Connection. */
    String SERVICE_Sky_CONNECTION = "e6834e4b-7b3a-48e6-91e4-f1d005f564d3";
    /**
     * Same PIN characteristic values as PaxUuid and MomentoUuid.
     */
    String CHARACTERISTIC_PIN_CODE = "4cad343a-209a-40b7-b911-4d9b3df569b2";
    String CHARACTERISTIC_PIN_CONFIRMATION = "d1ae6b70-ee12-4f6d-b166-d2063dcaffe1";

    /* Service: Sky Configuration. */
    String SERVICE_Sky_CONFIG = "c119e858-0531-4681-9674-5a11f0e53bb4";
    /**
     * Operation and status characteristics in this interface use the 7c4adcXX-2f33-11e7 value
     * family. Factory settings and reset keep the values PaxUuid uses.
     */
    String CHARACTERISTIC_FACTORY_SETTINGS_CHANGED = "63b04af9-24c0-4e5d-a69c-94eb9c5707b4";
    String CHARACTERISTIC_RESET = "ff5f7c4f-2606-4c69-b360-15aaea58ad5f";

    /* Service: Sky Status. */
    String SERVICE_Sky_STATUS = "1a46a853-e5ed-4696-bac0-70e346884a26";
    String CHARACTERISTIC_STATUS = "25a824ad-3021-4de9-9f2f-60cf8d17bded";

    /* Characteristic on Fan Module in Fan_Service. */
    String CHARACTERISTIC_FAN_DESCRIPTION = "b85fa07a-9382-4838-871c-81d045dcc2ff";
    /**
     * Matches PaxUuid's BLE address value, which is different from the one in MomentoUuid.
     */
    String CHARACTERISTIC_BLE_ADDRESS = "638ff62c-3823-4e0f-8179-1695c46ee8af";

    /* Characteristic on Sensor Module in Sensor Service. */
    String CHARACTERISTIC_SENSOR_DATA = "528b80e8-c47a-4c0a-bdf1-916a7748f412";

    /* BLE Generic Access Profile. */
    String SERVICE_GENERIC_ACCESS_PROFILE = "00001800-0000-1000-8000-00805f9b34fb";
    /**
     * Standard Generic Access characteristics 0x2A00 and 0x2A01, expanded over the Bluetooth base
     * UUID.
     */
    String CHARACTERISTIC_DEVICE_NAME = "00002a00-0000-1000-8000-00805f9b34fb";
    String CHARACTERISTIC_APPEARANCE = "00002a01-0000-1000-8000-00805f9b34fb";

    /* BLE Device Information service. */
    String SERVICE_DEVICE_INFORMATION = "0000180a-0000-1000-8000-00805f9b34fb";

    /* Firmware Characteristics. */
    String CHARACTERISTIC_SOFTWARE_REVISION = "00002a28-0000-1000-8000-00805f9b34fb";
    String CHARACTERISTIC_HARDWARE_REVISION = "00002a27-0000-1000-8000-00805f9b34fb";
    /**
     * Firmware revision 0x2A26, which is present here and in PaxUuid but not in MomentoUuid.
     */
    String CHARACTERISTIC_FIRMWARE_REVISION = "00002a26-0000-1000-8000-00805f9b34fb";
    String CHARACTERISTIC_MODEL_NUMBER = "00002a24-0000-1000-8000-00805f9b34fb";
    String CHARACTERISTIC_MANUFACTURER_NAME = "00002a29-0000-1000-8000-00805f9b34fb";
    String CHARACTERISTIC_SERIAL_NUMBER = "00002a25-0000-1000-8000-00805f9b34fb";

    /* Sky Operation. */
    String CHARACTERISTIC_CONSTANT_OPERATION = "7c4adc03-2f33-11e7-93ae-92361f002671";
    /**
     * The automatic cycles and boost values differ from the fields of the same names in PaxUuid.
     */
    String CHARACTERISTIC_AUTOMATIC_CYCLES = "7c4adc05-2f33-11e7-93ae-92361f002671";
    String CHARACTERISTIC_BOOST = "7c4adc07-2f33-11e7-93ae-92361f002671";
    String CHARACTERISTIC_FAN_TEST = "7c4adc08-2f33-11e7-93ae-92361f002671";
    String CHARACTERISTIC_PAUSE = "7c4adc06-2f33-11e7-93ae-92361f002671";

    /* Sky functions. */
    String CHARACTERISTIC_CLOCK = "6dec478e-ae0b-4186-9d82-13dda03c0682";
    String CHARACTERISTIC_MODE = "7c4adc0d-2f33-11e7-93ae-92361f002671";


    /**
     * Same value as PaxUuid's CHARACTERISTIC_BASIC_VENTILATION.
     */
    String CHARACTERISTIC_BASIC_VENTILATION = "faa49e09-a79c-4725-b197-bdc57c67dc32";

    /* Status */
    String CHARACTERISTIC_PRESENCE_GAS = "7c4adc02-2f33-11e7-93ae-92361f002671";
    /**
     * Humidity and presence gas take the lowest numbers in the 7c4adcXX family, 01 and 02.
     */
    String CHARACTERISTIC_HUMIDITY = "7c4adc01-2f33-11e7-93ae-92361f002671";


    /**
     * This value differs from PaxUuid's time functions, while the night mode value below is the
     * same as PaxUuid's.
     */
    String CHARACTERISTIC_TIME_FUNCTIONS = "7c4adc04-2f33-11e7-93ae-92361f002671";
    String CHARACTERISTIC_NIGHT_MODE = "b5836b55-57bd-433e-8480-46e4993c5ac0";
}
