/*
 * Not a data class, so equals compares object identity, not field values.
 */
package com.fenrilor.lockapp.model

class ProcessApp(
    var packageName: String,
    var isForeground: Boolean
)
