package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Realm's database (io.realm:realm-android-library), which needs Realm's Gradle
 * bytecode transformer and Android native libraries. This one keeps the model objects themselves
 * in memory, one database per configuration name for the life of the process: upsert by the
 * {@link PrimaryKey} field, equalTo on a field, findAll in insertion order, delete, and async
 * transactions whose callbacks come on the caller's looper. Only the members the app calls.
 */
public class Realm {

    private static final Map<String, Map<Class<?>, Table>> sDatabases = new HashMap<>();
    private static final ExecutorService sAsyncExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async");
        thread.setDaemon(true);
        return thread;
    });
    private static final Object sDefaultModule = new Object();

    private final RealmConfiguration mConfiguration;
    private final Map<Class<?>, Table> mTables;

    private Realm(RealmConfiguration configuration) {
        mConfiguration = configuration;
        synchronized (sDatabases) {
            Map<Class<?>, Table> tables = sDatabases.get(configuration.mName);
            if (tables == null) {
                tables = new HashMap<>();
                sDatabases.put(configuration.mName, tables);
            }
            mTables = tables;
        }
    }

    public static synchronized void init(Context context) {
    }

    public static Object getDefaultModule() {
        return sDefaultModule;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        table(object.getClass()).put(object);
        return object;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(table(clazz));
    }

    /**
     * Runs the transaction on a background thread with its own Realm, then reports to the looper of
     * the calling thread.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        Handler caller = new Handler(Looper.myLooper());
        sAsyncExecutor.execute(() -> {
            try {
                transaction.execute(Realm.getInstance(mConfiguration));
            } catch (Throwable t) {
                if (onError != null) {
                    caller.post(() -> onError.onError(t));
                }
                return;
            }
            if (onSuccess != null) {
                caller.post(onSuccess::onSuccess);
            }
        });
    }

    public void close() {
    }

    private Table table(Class<?> clazz) {
        synchronized (mTables) {
            Table table = mTables.get(clazz);
            if (table == null) {
                table = new Table(clazz);
                mTables.put(clazz, table);
            }
            return table;
        }
    }

    static Object fieldValue(Object row, String fieldName) {
        for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + row.getClass().getName());
    }

    /** The stored objects of one model class, keyed by primary key where the class has one. */
    static final class Table {
        private final Map<Object, Object> mRows = new LinkedHashMap<>();
        private final String mPrimaryKey;

        Table(Class<?> clazz) {
            String primaryKey = null;
            for (Class<?> c = clazz; c != null && primaryKey == null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        primaryKey = field.getName();
                    }
                }
            }
            mPrimaryKey = primaryKey;
        }

        synchronized void put(Object row) {
            Object key = mPrimaryKey == null ? new Object() : fieldValue(row, mPrimaryKey);
            mRows.put(key, row);
            if (row instanceof RealmObject) {
                ((RealmObject) row).mTable = this;
            }
        }

        synchronized void remove(Object row) {
            mRows.values().removeIf(stored -> stored == row);
        }

        synchronized List<Object> rows() {
            return new ArrayList<>(mRows.values());
        }
    }

    /** A unit of work run by executeTransactionAsync. */
    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
