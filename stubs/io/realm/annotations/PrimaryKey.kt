// Stand-in for Realm's PrimaryKey (io.realm.annotations), in-memory: marks the field that
// copyToRealmOrUpdate and insertOrUpdate match stored objects by. Written from this app's callers.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
