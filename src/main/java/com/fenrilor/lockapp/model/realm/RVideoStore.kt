package com.fenrilor.lockapp.model.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * A video kept in the vault: uri is its file there, sourceUri where it came from. isMoving is set
 * when the original was moved rather than copied, so a restore moves the file back.
 */
open class RVideoStore(
        @PrimaryKey
        var id: String = "",
        var uri: String = "",
        var title: String = "",
        var sourceUri: String = "",
        var createdDate: Date = Date(),
        var folderId: Int = 0,
        var extension: String = ""
) : RealmObject() {
    var isMoving: Boolean = false
}
