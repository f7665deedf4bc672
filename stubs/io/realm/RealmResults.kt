// Stand-in for Realm's RealmResults (io.realm), in-memory: a list of the stored objects a query
// found. Written from this app's callers.
package io.realm

class RealmResults<E : RealmObject> internal constructor(private val rows: List<E>) : List<E> by rows {

    /** Removes these objects from the store. */
    fun deleteAllFromRealm(): Boolean {
        Realm.delete(rows)
        return rows.isNotEmpty()
    }
}
