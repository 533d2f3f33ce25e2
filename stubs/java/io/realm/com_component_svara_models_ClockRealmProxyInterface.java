package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.component.svara.models.Clock: the model implements it and the in-memory Realm of this folder
 * stores the model object itself, so the plain field bodies serve.
 */
public interface com_component_svara_models_ClockRealmProxyInterface {
    byte realmGet$hour();
    byte realmGet$minute();
    byte realmGet$second();
    byte realmGet$weekDay();
    void realmSet$hour(byte hour);
    void realmSet$minute(byte minute);
    void realmSet$second(byte second);
    void realmSet$weekDay(byte weekDay);
}
