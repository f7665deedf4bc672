// Stand-in for Realm (io.realm), in-memory: one object store shared by every Realm in the process.
// Written from this app's callers. Fields are read by name through reflection.
package io.realm

import io.realm.annotations.PrimaryKey
import java.io.Closeable
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Queries hand out the stored objects themselves, so a change made to one is seen by every
 * reader; an upsert copies the given object's fields into the stored one with the same primary key.
 */
class Realm private constructor() : Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(clazz)

    fun beginTransaction() {}

    fun commitTransaction() {}

    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        transaction.execute(this)
        commitTransaction()
    }

    fun <E : RealmObject> copyToRealmOrUpdate(obj: E): E = upsert(obj)

    fun insertOrUpdate(obj: RealmObject) {
        upsert(obj)
    }

    /** Detached copies: later changes to them do not reach the store. */
    fun <E : RealmObject> copyFromRealm(objects: Iterable<E>): List<E> =
            synchronized(store) { objects.map { copy(it, it.javaClass.getDeclaredConstructor().newInstance()) } }

    /** Empties the whole store. */
    fun deleteAll() = synchronized(store) { store.clear() }

    override fun close() {}

    companion object {
        private val store = HashMap<Class<*>, MutableList<RealmObject>>()

        @JvmStatic
        fun getInstance(configuration: RealmConfiguration): Realm = Realm()

        private fun <E : RealmObject> upsert(obj: E): E = synchronized(store) {
            val rows = store.getOrPut(obj.javaClass) { ArrayList() }
            val key = fields(obj.javaClass).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
            val stored = key?.let { k -> rows.firstOrNull { k.get(it) == k.get(obj) } }
                    ?: obj.javaClass.getDeclaredConstructor().newInstance().also { rows.add(it) }
            copy(obj, obj.javaClass.cast(stored))
        }

        private fun <E : Any> copy(from: E, to: E): E {
            fields(from.javaClass).forEach { it.set(to, it.get(from)) }
            return to
        }

        private fun fields(clazz: Class<*>): List<Field> = generateSequence<Class<*>>(clazz) { it.superclass }
                .flatMap { it.declaredFields.asSequence() }
                .filter { !Modifier.isStatic(it.modifiers) }
                .onEach { it.isAccessible = true }
                .toList()

        internal fun valueOf(obj: Any, fieldName: String): Any? =
                fields(obj.javaClass).first { it.name == fieldName }.get(obj)

        internal fun <E : RealmObject> rows(clazz: Class<E>): List<E> =
                synchronized(store) { store[clazz]?.map { clazz.cast(it) } ?: emptyList() }

        internal fun delete(objects: List<RealmObject>) =
                synchronized(store) { objects.forEach { store[it.javaClass]?.remove(it) } }
    }
}
