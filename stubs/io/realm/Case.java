/*
 * Stand-in for io.realm.Case of Realm Java (the real library is replaced by a small in-memory
 * store here, see Realm.java): whether a string condition minds letter case.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
