// Stand-in for Realm's RealmObject (io.realm), in-memory: the base of the stored classes.
// Written from this app's callers.
package io.realm

abstract class RealmObject
