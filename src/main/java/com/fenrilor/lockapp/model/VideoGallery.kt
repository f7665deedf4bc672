/*
 * Mutable record; selected defaults to false, while uri and count are required.
 */
package com.fenrilor.lockapp.model

data class VideoGallery (
    var uri: String,
    var selected: Boolean = false,
    var count: Int
)
