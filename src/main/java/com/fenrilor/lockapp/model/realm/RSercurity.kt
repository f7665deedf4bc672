package com.fenrilor.lockapp.model.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The single security record: every instance has the same id, so an upsert replaces it. status is
 * the chosen lock (0 none, 1 pattern, 2 password); the hashes stay null until that lock is set up.
 */
open class RSercurity : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var status: Int = 0
    var hashPatternPassword: String? = null
    var hashStringPassword: String? = null
    var isHideApp: Boolean = false
}
