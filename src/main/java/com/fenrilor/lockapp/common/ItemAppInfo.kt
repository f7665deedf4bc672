/*
 * Mutable app record; every field has a default, so ItemAppInfo() needs no arguments.
 */
package com.fenrilor.lockapp.common

import android.graphics.drawable.Drawable

data class ItemAppInfo(
    var appName: String = "",
    var packageName: String = "",
    var icon: Drawable? = null,
    var date: String = "",
    var status: Boolean = false,
    var isAppSystem: Boolean = false,
    var content: String = ""
)
