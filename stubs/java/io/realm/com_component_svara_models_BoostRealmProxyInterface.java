package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.component.svara.models.Boost: the model implements it and the in-memory Realm of this folder
 * stores the model object itself, so the plain field bodies serve.
 */
public interface com_component_svara_models_BoostRealmProxyInterface {
    byte realmGet$active();
    short realmGet$fanSpeed();
    short realmGet$timeRemaining();
    void realmSet$active(byte active);
    void realmSet$fanSpeed(short fanSpeed);
    void realmSet$timeRemaining(short timeRemaining);
}
