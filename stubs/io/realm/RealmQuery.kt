// Stand-in for Realm's RealmQuery (io.realm), in-memory. Written from this app's callers.
package io.realm

/** Filters the stored objects of one class; each find reads the store as it is then. */
class RealmQuery<E : RealmObject> internal constructor(private val clazz: Class<E>) {
    private val filters = ArrayList<Pair<String, Any?>>()
    private var order: Comparator<E>? = null

    fun equalTo(fieldName: String, value: Any?): RealmQuery<E> = apply { filters.add(fieldName to value) }

    fun sort(fieldName: String, sortOrder: Sort): RealmQuery<E> = apply {
        val byField = compareBy<E> { Realm.valueOf(it, fieldName) as Comparable<*>? }
        order = if (sortOrder == Sort.DESCENDING) byField.reversed() else byField
    }

    fun findFirst(): E? = rows().firstOrNull()

    fun findAll(): RealmResults<E> = RealmResults(rows())

    fun max(fieldName: String): Number? =
            rows().mapNotNull { Realm.valueOf(it, fieldName) as Number? }.maxByOrNull { it.toDouble() }

    private fun rows(): List<E> {
        val rows = Realm.rows(clazz).filter { row -> filters.all { (name, value) -> Realm.valueOf(row, name) == value } }
        return order?.let { rows.sortedWith(it) } ?: rows
    }
}
