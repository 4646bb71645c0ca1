/*
 * Stand-in for io.realm.exceptions.RealmMigrationNeededException of Realm Java (the real library
 * is replaced by a small in-memory store here, see io.realm.Realm). Unchecked, as in Realm. The
 * in-memory store has no schema on disk, so it never throws it.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
}
