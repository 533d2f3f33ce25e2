/*
 * Collects equalTo conditions and checks every stored object against them by reflection when
 * findAll runs; its results are a copied list, not live like Realm's.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for Realm's query builder (in-memory Realm, see Realm): equalTo conditions on model
 * fields, matched when findAll or findFirst runs.
 */
public class RealmQuery<E> {
    private final Realm.Table mTable;
    private final List<Object[]> mConditions = new ArrayList<>();

    RealmQuery(Realm.Table table) {
        mTable = table;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        mConditions.add(new Object[]{fieldName, value});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        mConditions.add(new Object[]{fieldName, value});
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> rows = new ArrayList<>();
        for (Object row : mTable.rows()) {
            if (matches(row)) {
                rows.add((E) row);
            }
        }
        return new RealmResults<>(rows);
    }

    public E findFirst() {
        RealmResults<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    private boolean matches(Object row) {
        for (Object[] condition : mConditions) {
            if (!Objects.equals(Realm.fieldValue(row, (String) condition[0]), condition[1])) {
                return false;
            }
        }
        return true;
    }
}
