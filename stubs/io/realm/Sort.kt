// Stand-in for Realm's Sort (io.realm), in-memory. Written from this app's callers.
package io.realm

enum class Sort {
    ASCENDING,
    DESCENDING
}
