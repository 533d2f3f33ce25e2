package io.realm;

/**
 * Stand-in for Realm's model base class (in-memory Realm, see Realm). A stored object remembers
 * the table that holds it, so that deleteFromRealm removes it there.
 */
public abstract class RealmObject implements RealmModel {
    transient Realm.Table mTable;

    public void deleteFromRealm() {
        if (mTable == null) {
            throw new IllegalStateException("This object is not stored in a Realm.");
        }
        mTable.remove(this);
    }
}
