/*
 * Stand-in for io.realm.Realm of Realm Java, which is replaced here by a small in-memory store:
 * the Realm builds served today lack what this code calls (RealmConfiguration.Builder(Context),
 * findAllSorted) and need an Android-only native library. One store per Realm file name lives for
 * the life of the JVM; every instance opened on that name shares it.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Realm {

    private static final Map<String, RealmStore> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        return new Realm(stores.computeIfAbsent(configuration.name, n -> new RealmStore()));
    }

    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        stores.remove(configuration.name);
        return true;
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void cancelTransaction() {
        store.cancel();
    }

    public boolean isInTransaction() {
        return store.isInTransaction();
    }

    public void executeTransaction(Transaction transaction) {
        store.begin();
        try {
            transaction.execute(this);
            store.commit();
        } catch (RuntimeException | Error e) {
            if (store.isInTransaction()) {
                store.cancel();
            }
            throw e;
        }
    }

    public void deleteAll() {
        store.clearAll();
    }

    public void delete(Class<? extends RealmObject> clazz) {
        store.clear(clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E o = RealmStore.newInstance(clazz);
        store.add(o);
        return o;
    }

    // Sets the fields named like the JSON keys; keys with no field are skipped.
    public <E extends RealmObject> E createObjectFromJson(Class<E> clazz, JSONObject json) {
        E o = RealmStore.newInstance(clazz);
        for (Field f : RealmStore.fields(clazz)) {
            if (json.has(f.getName())) {
                Object value = json.isNull(f.getName()) ? null : json.opt(f.getName());
                RealmStore.write(f, o, f.getType() == String.class && value != null ? value.toString() : value);
            }
        }
        store.add(o);
        return o;
    }

    // As createObjectFromJson, but a stored object with the same primary key takes the values.
    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        return copyToRealmOrUpdate(createObjectFromJson(clazz, json));
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return store.upsert(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        if (objects == null) {
            return stored;
        }
        for (E o : objects) {
            stored.add(copyToRealmOrUpdate(o));
        }
        return stored;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }
}
