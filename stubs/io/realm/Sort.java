/*
 * Stand-in for io.realm.Sort of Realm Java (the real library is replaced by a small in-memory
 * store here, see Realm.java): the order of RealmQuery.findAllSorted.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
