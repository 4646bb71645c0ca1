/*
 * Stand-in for io.realm.RealmQuery of Realm Java (the real library is replaced by a small
 * in-memory store here, see Realm.java). Conditions are joined by AND; or() starts a new group, so
 * a.or().b.c means a OR (b AND c), as in Realm; beginGroup() and endGroup() bracket conditions, so
 * beginGroup().a.or().b.endGroup().c means (a OR b) AND c. The query changes in place and returns
 * itself.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> clazz;
    // The groups closed by or(), joined by OR; null before the first or().
    private Predicate<RealmObject> done;
    // The conditions since the last or(), joined by AND.
    private Predicate<RealmObject> group = o -> true;
    // The done and group of each open beginGroup(), innermost first.
    private final Deque<List<Predicate<RealmObject>>> outer = new ArrayDeque<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, v -> {
            if (value == null || value.isEmpty()) {
                return true;
            }
            if (!(v instanceof String)) {
                return false;
            }
            if (casing == Case.INSENSITIVE) {
                return ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return ((String) v).contains(value);
        });
    }

    public RealmQuery<E> or() {
        done = matcher();
        group = o -> true;
        return this;
    }

    public RealmQuery<E> beginGroup() {
        outer.push(Arrays.asList(done, group));
        done = null;
        group = o -> true;
        return this;
    }

    public RealmQuery<E> endGroup() {
        Predicate<RealmObject> inner = matcher();
        List<Predicate<RealmObject>> open = outer.pop();
        done = open.get(0);
        group = open.get(1).and(inner);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, clazz, matcher(), null, null);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<>(store, clazz, matcher(), RealmStore.field(clazz, fieldName), sortOrder);
    }

    public E findFirst() {
        List<E> rows = store.select(clazz, matcher(), null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return store.select(clazz, matcher(), null, null).size();
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        Field f = RealmStore.field(clazz, fieldName);
        group = group.and(o -> test.test(RealmStore.read(f, o)));
        return this;
    }

    private Predicate<RealmObject> matcher() {
        return done == null ? group : done.or(group);
    }
}
