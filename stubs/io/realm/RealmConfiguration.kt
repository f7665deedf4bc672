// Stand-in for Realm's RealmConfiguration (io.realm), in-memory: the store has one database, so
// the configuration holds nothing. Written from this app's callers.
package io.realm

class RealmConfiguration private constructor() {

    class Builder {
        fun deleteRealmIfMigrationNeeded(): Builder = this

        fun build(): RealmConfiguration = RealmConfiguration()
    }
}
