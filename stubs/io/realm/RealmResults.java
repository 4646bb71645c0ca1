/*
 * Stand-in for io.realm.RealmResults of Realm Java (the real library is replaced by a small
 * in-memory store here, see Realm.java): a read-only list that stays live, running its query
 * again whenever the store has changed since the last read. Its items are the stored objects.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.List;
import java.util.function.Predicate;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final Predicate<RealmObject> matcher;
    private final Field sortField;
    private final Sort sortOrder;
    private List<E> rows;
    private int version;

    RealmResults(RealmStore store, Class<E> clazz, Predicate<RealmObject> matcher, Field sortField, Sort sortOrder) {
        this.store = store;
        this.clazz = clazz;
        this.matcher = matcher;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    private List<E> rows() {
        synchronized (store) {
            if (rows == null || version != store.version) {
                rows = store.select(clazz, matcher, sortField, sortOrder);
                version = store.version;
            }
            return rows;
        }
    }
}
