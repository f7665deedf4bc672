package com.fenrilor.lockapp.model.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Whether one installed package is locked. Java reads the flag through isStatus().
 */
open class RLockApp : RealmObject() {
    @PrimaryKey
    var packageName: String = ""
    @get:JvmName("isStatus")
    var status: Boolean = false
}
