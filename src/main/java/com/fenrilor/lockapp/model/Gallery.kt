/*
 * Mutable record where only selected defaults; uri, type and count are required.
 */
package com.fenrilor.lockapp.model

data class Gallery(
    var uri: String,
    var selected: Boolean = false,
    var type: Int,
    var count: Int
)
