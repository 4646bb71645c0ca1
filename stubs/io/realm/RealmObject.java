/*
 * Stand-in for io.realm.RealmObject of Realm Java (the real library is replaced by a small
 * in-memory store here, see Realm.java), the base of the model classes. An object is managed while
 * it sits in a store: the store keeps that very object, so changing it changes the stored data.
 */
package io.realm;

public abstract class RealmObject {

    // The store holding this object, null while unmanaged. Transient so Gson leaves it alone.
    transient RealmStore store;

    public void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        store.remove(this);
    }
}
