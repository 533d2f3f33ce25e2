/*
 * Holds the settings and state record of one device as a Realm model. It keeps plain int values
 * such as mode, status, led, automatic cycles and reset, a required text description, and links to
 * nested models for sensor data, fan speed levels, sensitivity, time functions, heat distribution,
 * boost, clock, night mode and basic ventilation. The constructor fills every field, so a new
 * instance starts with zeros, an empty description and a fresh nested object behind each link
 * instead of null. Each public accessor delegates to a realmGet$ or realmSet$ method, and only
 * those methods touch the fields.
 */
package com.component.svara.models;

import io.realm.RealmObject;
import io.realm.annotations.Required;
import io.realm.com_component_svara_models_CalimaDeviceRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class CalimaDevice extends RealmObject implements com_component_svara_models_CalimaDeviceRealmProxyInterface {
    /**
     * pinCode has no public getter or setter; it is read and written only through realmGet$pinCode
     * and realmSet$pinCode.
     */
    private int pinCode;
    private int pinConfirmation;
    @Required
    private String fanDescription;
    private int status;
    /**
     * Link fields such as this one hold references to other Realm models; unlike the int fields,
     * they become null if a setter is passed null.
     */
    private SensorData sensorData;
    private int factorySettingsChanged;
    /**
     * Plain int settings are stored as given, with no bounds applied anywhere in this class, so
     * any range rule must be applied by the caller.
     */
    private int mode;
    private LevelOfFanSpeed levelOfFanSpeed;
    private Sensitivity sensitivity;
    private TimeFunctions timeFunctions;
    private TemperatureHeatDistributor temperatureHeatDistributor;
    private Boost boost;
    private int led;
    private int automaticCycles;
    private Clock clock;
    private NightMode nightMode;
    private BasicVentilation basicVentilation;
    private int reset;

    public CalimaDevice() {
        // Context injection happens before the default assignments below, so on a RealmObjectProxy
        // instance those realmSet$ calls run with the context already in place.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every field gets a default here, including pinCode, which has no public setter.
        realmSet$pinCode(0);
        realmSet$pinConfirmation(0);
        realmSet$fanDescription("");
        realmSet$status(0);
        // Each link gets its own new object, so two devices built by this constructor never share
        // a nested SensorData, Boost, Clock or other model until a setter assigns the same one to
        // both.
        realmSet$sensorData(new SensorData());
        realmSet$factorySettingsChanged(0);
        realmSet$mode(0);
        realmSet$levelOfFanSpeed(new LevelOfFanSpeed());
        realmSet$sensitivity(new Sensitivity());
        realmSet$timeFunctions(new TimeFunctions());
        realmSet$temperatureHeatDistributor(new TemperatureHeatDistributor());
        realmSet$boost(new Boost());
        realmSet$led(0);
        realmSet$automaticCycles(0);
        realmSet$clock(new Clock());
        realmSet$nightMode(new NightMode());
        realmSet$basicVentilation(new BasicVentilation());
        realmSet$reset(0);
    }

    public int getPinConfirmation() {
        return realmGet$pinConfirmation();
    }

    /**
     * Stores the confirmation value only; nothing in this class compares it with pinCode.
     */
    public void setPinConfirmation(int pinConfirmation) {
        realmSet$pinConfirmation(pinConfirmation);
    }

    public String getFanDescription() {
        return realmGet$fanDescription();
    }

    public void setFanDescription(String fanDescription) {
        realmSet$fanDescription(fanDescription);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    public SensorData getSensorData() {
        return realmGet$sensorData();
    }

    public void setSensorData(SensorData sensorData) {
        realmSet$sensorData(sensorData);
    }

    public int getFactorySettingsChanged() {
        return realmGet$factorySettingsChanged();
    }

    public void setFactorySettingsChanged(int factorySettingsChanged) {
        realmSet$factorySettingsChanged(factorySettingsChanged);
    }

    public int getMode() {
        return realmGet$mode();
    }

    /**
     * setMode(7) stores 7 unchanged; no clamp or check applies.
     */
    public void setMode(int mode) {
        realmSet$mode(mode);
    }

    /**
     * Returns the stored reference, not a copy, so on a plain instance changing the returned
     * LevelOfFanSpeed changes this device's state too; every nested-model getter behaves the same
     * way.
     */
    public LevelOfFanSpeed getLevelOfFanSpeed() {
        return realmGet$levelOfFanSpeed();
    }

    /**
     * Stores the given reference as is. On a plain instance, calling setLevelOfFanSpeed(x) and
     * then changing x is visible through getLevelOfFanSpeed(), and passing null replaces the
     * constructor's default with null.
     */
    public void setLevelOfFanSpeed(LevelOfFanSpeed levelOfFanSpeed) {
        realmSet$levelOfFanSpeed(levelOfFanSpeed);
    }

    public Sensitivity getSensitivity() {
        return realmGet$sensitivity();
    }

    public void setSensitivity(Sensitivity sensitivity) {
        realmSet$sensitivity(sensitivity);
    }

    public TimeFunctions getTimeFunctions() {
        return realmGet$timeFunctions();
    }

    public void setTimeFunctions(TimeFunctions timeFunctions) {
        realmSet$timeFunctions(timeFunctions);
    }

    public TemperatureHeatDistributor getTemperatureHeatDistributor() {
        return realmGet$temperatureHeatDistributor();
    }

    public void setTemperatureHeatDistributor(TemperatureHeatDistributor temperatureHeatDistributor) {
        realmSet$temperatureHeatDistributor(temperatureHeatDistributor);
    }

    public Boost getBoost() {
        return realmGet$boost();
    }

    public void setBoost(Boost boost) {
        realmSet$boost(boost);
    }

    public int getLed() {
        return realmGet$led();
    }

    public void setLed(int led) {
        realmSet$led(led);
    }

    public int getAutomaticCycles() {
        return realmGet$automaticCycles();
    }

    public void setAutomaticCycles(int automaticCycles) {
        realmSet$automaticCycles(automaticCycles);
    }

    public Clock getClock() {
        return realmGet$clock();
    }

    public void setClock(Clock clock) {
        realmSet$clock(clock);
    }

    public NightMode getNightMode() {
        return realmGet$nightMode();
    }

    public void setNightMode(NightMode nightMode) {
        realmSet$nightMode(nightMode);
    }

    public BasicVentilation getBasicVentilation() {
        return realmGet$basicVentilation();
    }

    public void setBasicVentilation(BasicVentilation basicVentilation) {
        realmSet$basicVentilation(basicVentilation);
    }

    public int getReset() {
        return realmGet$reset();
    }

    public void setReset(int reset) {
        realmSet$reset(reset);
    }

    /**
     * The realmGet$ and realmSet$ overrides below are the only code that reads or writes the
     * fields. A RealmObjectProxy subclass can override them again to redirect storage, which is
     * why every public accessor above goes through them.
     */
    @Override
    public int realmGet$automaticCycles() {
        return automaticCycles;
    }

    @Override
    public BasicVentilation realmGet$basicVentilation() {
        return basicVentilation;
    }

    @Override
    public Boost realmGet$boost() {
        return boost;
    }

    @Override
    public Clock realmGet$clock() {
        return clock;
    }

    @Override
    public int realmGet$factorySettingsChanged() {
        return factorySettingsChanged;
    }

    @Override
    public String realmGet$fanDescription() {
        return fanDescription;
    }

    @Override
    public int realmGet$led() {
        return led;
    }

    @Override
    public LevelOfFanSpeed realmGet$levelOfFanSpeed() {
        return levelOfFanSpeed;
    }

    @Override
    public int realmGet$mode() {
        return mode;
    }

    @Override
    public NightMode realmGet$nightMode() {
        return nightMode;
    }

    /**
     * The only read path for pinCode's value, since no getPinCode exists.
     */
    @Override
    public int realmGet$pinCode() {
        return pinCode;
    }

    @Override
    public int realmGet$pinConfirmation() {
        return pinConfirmation;
    }

    @Override
    public int realmGet$reset() {
        return reset;
    }

    @Override
    public Sensitivity realmGet$sensitivity() {
        return sensitivity;
    }

    @Override
    public SensorData realmGet$sensorData() {
        return sensorData;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public TemperatureHeatDistributor realmGet$temperatureHeatDistributor() {
        return temperatureHeatDistributor;
    }

    @Override
    public TimeFunctions realmGet$timeFunctions() {
        return timeFunctions;
    }

    @Override
    public void realmSet$automaticCycles(int automaticCycles) {
        this.automaticCycles = automaticCycles;
    }

    @Override
    public void realmSet$basicVentilation(BasicVentilation basicVentilation) {
        this.basicVentilation = basicVentilation;
    }

    @Override
    public void realmSet$boost(Boost boost) {
        this.boost = boost;
    }

    @Override
    public void realmSet$clock(Clock clock) {
        this.clock = clock;
    }

    @Override
    public void realmSet$factorySettingsChanged(int factorySettingsChanged) {
        this.factorySettingsChanged = factorySettingsChanged;
    }

    @Override
    public void realmSet$fanDescription(String fanDescription) {
        this.fanDescription = fanDescription;
    }

    @Override
    public void realmSet$led(int led) {
        this.led = led;
    }

    @Override
    public void realmSet$levelOfFanSpeed(LevelOfFanSpeed levelOfFanSpeed) {
        this.levelOfFanSpeed = levelOfFanSpeed;
    }

    @Override
    public void realmSet$mode(int mode) {
        this.mode = mode;
    }

    @Override
    public void realmSet$nightMode(NightMode nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public void realmSet$pinCode(int pinCode) {
        this.pinCode = pinCode;
    }

    @Override
    public void realmSet$pinConfirmation(int pinConfirmation) {
        this.pinConfirmation = pinConfirmation;
    }

    @Override
    public void realmSet$reset(int reset) {
        this.reset = reset;
    }

    @Override
    public void realmSet$sensitivity(Sensitivity sensitivity) {
        this.sensitivity = sensitivity;
    }

    @Override
    public void realmSet$sensorData(SensorData sensorData) {
        this.sensorData = sensorData;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public void realmSet$temperatureHeatDistributor(TemperatureHeatDistributor temperatureHeatDistributor) {
        this.temperatureHeatDistributor = temperatureHeatDistributor;
    }

    @Override
    public void realmSet$timeFunctions(TimeFunctions timeFunctions) {
        this.timeFunctions = timeFunctions;
    }
}
