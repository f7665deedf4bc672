package com.fenrilor.lockapp.common

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.support.v4.content.ContextCompat

import com.fenrilor.lockapp.service.WindowChangeDetectingService

object PermissionUtils {

    // The enabled services are colon-separated component names, in full or short form.
    @JvmStatic
    fun isAccessibilityEnabled(ctx: Context): Boolean {
        val service = ComponentName(ctx, WindowChangeDetectingService::class.java)
        val enabled = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            ?: return false
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == service }
    }

    // The lock watches windows through the accessibility service, which Home sends the user to
    // enable (ACCESS_GRANTED_CODE); once it is on, Home asks for the overlay permission.
    @JvmStatic
    fun isAccessGranted(ctx: Context): Boolean = isAccessibilityEnabled(ctx)

    @JvmStatic
    fun hasPermissions(ctx: Context, vararg permissions: String): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED }
}
