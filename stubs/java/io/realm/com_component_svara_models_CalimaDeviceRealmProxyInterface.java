/*
 * Declares a getter and setter pair for each of eighteen device fields, which are nested settings
 * objects, a description string and int values.
 */
package io.realm;

import com.component.svara.models.BasicVentilation;
import com.component.svara.models.Boost;
import com.component.svara.models.Clock;
import com.component.svara.models.LevelOfFanSpeed;
import com.component.svara.models.NightMode;
import com.component.svara.models.Sensitivity;
import com.component.svara.models.SensorData;
import com.component.svara.models.TemperatureHeatDistributor;
import com.component.svara.models.TimeFunctions;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.component.svara.models.CalimaDevice: the model implements it and the in-memory Realm of
 * this folder stores the model object itself, so the plain field bodies serve.
 */
public interface com_component_svara_models_CalimaDeviceRealmProxyInterface {
    int realmGet$automaticCycles();
    BasicVentilation realmGet$basicVentilation();
    Boost realmGet$boost();
    Clock realmGet$clock();
    int realmGet$factorySettingsChanged();
    String realmGet$fanDescription();
    int realmGet$led();
    LevelOfFanSpeed realmGet$levelOfFanSpeed();
    int realmGet$mode();
    NightMode realmGet$nightMode();
    int realmGet$pinCode();
    int realmGet$pinConfirmation();
    int realmGet$reset();
    Sensitivity realmGet$sensitivity();
    SensorData realmGet$sensorData();
    int realmGet$status();
    TemperatureHeatDistributor realmGet$temperatureHeatDistributor();
    TimeFunctions realmGet$timeFunctions();
    void realmSet$automaticCycles(int automaticCycles);
    void realmSet$basicVentilation(BasicVentilation basicVentilation);
    void realmSet$boost(Boost boost);
    void realmSet$clock(Clock clock);
    void realmSet$factorySettingsChanged(int factorySettingsChanged);
    void realmSet$fanDescription(String fanDescription);
    void realmSet$led(int led);
    void realmSet$levelOfFanSpeed(LevelOfFanSpeed levelOfFanSpeed);
    void realmSet$mode(int mode);
    void realmSet$nightMode(NightMode nightMode);
    void realmSet$pinCode(int pinCode);
    void realmSet$pinConfirmation(int pinConfirmation);
    void realmSet$reset(int reset);
    void realmSet$sensitivity(Sensitivity sensitivity);
    void realmSet$sensorData(SensorData sensorData);
    void realmSet$status(int status);
    void realmSet$temperatureHeatDistributor(TemperatureHeatDistributor temperatureHeatDistributor);
    void realmSet$timeFunctions(TimeFunctions timeFunctions);
}
