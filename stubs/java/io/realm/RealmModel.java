package io.realm;

/**
 * Stand-in for Realm's marker interface of storable models (in-memory Realm, see Realm).
 */
public interface RealmModel {
}
