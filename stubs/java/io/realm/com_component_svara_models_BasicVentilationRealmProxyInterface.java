package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.component.svara.models.BasicVentilation: the model implements it and the in-memory Realm of this folder
 * stores the model object itself, so the plain field bodies serve.
 */
public interface com_component_svara_models_BasicVentilationRealmProxyInterface {
    byte realmGet$weekDays();
    byte realmGet$weekEnds();
    void realmSet$weekDays(byte weekDays);
    void realmSet$weekEnds(byte weekEnds);
}
