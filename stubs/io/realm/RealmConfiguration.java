/*
 * Stand-in for io.realm.RealmConfiguration of Realm Java (the real library is replaced by a small
 * in-memory store here, see Realm.java). Only the file name matters: it picks the store. Schema
 * version, migration and modules have no meaning for a store that lives in memory.
 */
package io.realm;

import android.content.Context;

public class RealmConfiguration {

    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {

        private String name = "default.realm";

        public Builder(Context context) {
        }

        public Builder name(String filename) {
            this.name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder modules(Object baseModule) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
