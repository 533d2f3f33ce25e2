package io.realm.internal;

/**
 * Stand-in for Realm's generated-proxy marker. The in-memory Realm of stubs/java makes no proxies,
 * so no model object is ever an instance of it.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
