package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's query results (in-memory Realm, see Realm): the matching stored objects in
 * insertion order, taken when the query ran.
 */
public class RealmResults<E> extends ArrayList<E> {
    RealmResults(List<E> rows) {
        super(rows);
    }
}
