/*
 * Mutable record of one video: id, URIs, title, extension, selection and move flags, creation
 * date.
 */
package com.fenrilor.lockapp.model

import java.util.Date

data class VideoStore(
    var id: String,
    var uri: String,
    var title: String,
    var selected: Boolean,
    var sourceUri: String,
    var extension: String,
    var isMoving: Boolean,
    var createdDate: Date
) {

}
