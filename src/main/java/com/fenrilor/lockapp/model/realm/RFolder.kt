package com.fenrilor.lockapp.model.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * A vault folder; the images and videos in it carry its id as folderId.
 */
open class RFolder : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var name: String = ""
    var createdDate: Date? = null
    var lastModified: Date? = null
}
