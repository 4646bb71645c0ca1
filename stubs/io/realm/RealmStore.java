/*
 * Part of the in-memory stand-in for Realm Java (see Realm.java): the objects of one Realm file,
 * one list per model class in table order, and its write transaction. Fields are read and written
 * by reflection under their Java names, which are the names Realm queries use.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

final class RealmStore {

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private Map<Class<?>, List<RealmObject>> snapshot;
    private boolean inTransaction;
    // Raised on every change, so RealmResults know when to run their query again.
    int version;

    synchronized void begin() {
        if (inTransaction) {
            throw new IllegalStateException("Nested transactions are not allowed. Use commitTransaction() after each beginTransaction().");
        }
        snapshot = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
            snapshot.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        inTransaction = true;
    }

    synchronized void commit() {
        if (!inTransaction) {
            throw new IllegalStateException("Not in a transaction.");
        }
        inTransaction = false;
        snapshot = null;
        version++;
    }

    // Puts back the objects the store held at begin(); changes made to their fields stay.
    synchronized void cancel() {
        for (List<RealmObject> rows : tables.values()) {
            for (RealmObject o : rows) {
                o.store = null;
            }
        }
        tables.clear();
        tables.putAll(snapshot);
        for (List<RealmObject> rows : tables.values()) {
            for (RealmObject o : rows) {
                o.store = this;
            }
        }
        inTransaction = false;
        snapshot = null;
        version++;
    }

    synchronized boolean isInTransaction() {
        return inTransaction;
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changes to Realm can only happen inside a write transaction.");
        }
    }

    private List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    synchronized void add(RealmObject o) {
        checkInTransaction();
        table(o.getClass()).add(o);
        o.store = this;
        version++;
    }

    synchronized void remove(RealmObject o) {
        checkInTransaction();
        List<RealmObject> rows = table(o.getClass());
        int i = 0;
        while (i < rows.size() && rows.get(i) != o) {
            i++;
        }
        if (i == rows.size()) {
            throw new IllegalStateException("Object is no longer valid to operate on.");
        }
        // As Realm does, the last row moves into the freed place.
        RealmObject last = rows.remove(rows.size() - 1);
        if (last != o) {
            rows.set(i, last);
        }
        o.store = null;
        version++;
    }

    synchronized void clear(Class<?> clazz) {
        checkInTransaction();
        List<RealmObject> rows = table(clazz);
        for (RealmObject o : rows) {
            o.store = null;
        }
        rows.clear();
        version++;
    }

    synchronized void clearAll() {
        checkInTransaction();
        for (Class<?> clazz : tables.keySet()) {
            clear(clazz);
        }
    }

    // copyToRealmOrUpdate: the stored object with the same primary key takes o's values, else a
    // copy of o (or o itself if it is already in this store) is stored.
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E upsert(E o) {
        checkInTransaction();
        Field pk = primaryKey(o.getClass());
        Object key = read(pk, o);
        for (RealmObject row : table(o.getClass())) {
            if (row != o && Objects.equals(read(pk, row), key)) {
                copyFields(o, row);
                if (o.store == this) {
                    remove(o);
                }
                version++;
                return (E) row;
            }
        }
        if (o.store == this) {
            return o;
        }
        E copy = (E) newInstance(o.getClass());
        copyFields(o, copy);
        add(copy);
        return copy;
    }

    // The objects of clazz that match, in table order or sorted by sortField (stable).
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> select(Class<E> clazz, Predicate<RealmObject> matcher,
                                                       Field sortField, Sort order) {
        List<E> rows = new ArrayList<>();
        for (RealmObject o : table(clazz)) {
            if (matcher.test(o)) {
                rows.add((E) o);
            }
        }
        if (sortField != null) {
            int sign = order == Sort.DESCENDING ? -1 : 1;
            rows.sort((a, b) -> sign * compareValues(read(sortField, a), read(sortField, b)));
        }
        return rows;
    }

    // Nulls first; strings letter by letter ignoring case, upper case first on a tie.
    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String) {
            int c = String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist.");
    }

    // The stored fields of a model class: every field but static and transient ones.
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
    }

    static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(RealmObject from, RealmObject to) {
        for (Field f : fields(from.getClass())) {
            write(f, to, read(f, from));
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an object of " + clazz, e);
        }
    }
}
