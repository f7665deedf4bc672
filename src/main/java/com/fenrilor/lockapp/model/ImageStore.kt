/*
 * Mutable image record with no defaults, so all nine fields must be passed at construction.
 */
package com.fenrilor.lockapp.model

import java.util.Date

data class ImageStore (
    var id: String,
    var uri: String,
    var title: String,
    var selected: Boolean,
    var sourceUri: String,
    var folderId: Int,
    var extension: String,
    var isMoving: Boolean,
    var createdDate: Date
)
