/*
 * Stateless helpers shared by the screens: preferences, dialogs, sharing, the store page, logging,
 * hashing, the network check and the screen size. Every preference helper goes through
 * getSharedPreferences, so the sort settings and AppManager's cached config live in one file.
 */
package com.fenrilor.lockapp.common

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.support.annotation.StringRes
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar

import com.fenrilor.lockapp.ui.activity.HomeActivity

import java.security.MessageDigest

object CommonUtils {

    private const val TAG = "CommonUtils"

    /**
     * The file is named after the package and opened in private mode. AppManager stores its config
     * in this same file.
     */
    @JvmStatic
    fun getSharedPreferences(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(ctx.packageName, Context.MODE_PRIVATE)

    /**
     * The default is returned both when the key is missing and when the stored value is null.
     */
    @JvmStatic
    fun getUserPref(key: String, default: String, ctx: Context): String =
        getSharedPreferences(ctx).getString(key, default) ?: default

    // Stored as strings, as getUserPref reads them back.
    @JvmStatic
    fun saveUserPref(sort: HomeActivity.SortSetting, editor: SharedPreferences.Editor) {
        // For example, a pos of 3 is stored as "3" and isSysApp as "true". Readers must parse the
        // strings back.
        editor.putString("sort_pos", sort.pos.toString())
        editor.putString("direction", sort.direction.toString())
        editor.putString("sys_app", sort.isSysApp.toString())
        // apply writes to disk asynchronously, so a read right after it already sees the new
        // values in memory.
        editor.apply()
    }

    // Spins the bar until the returned animator is cancelled.
    @JvmStatic
    fun showLoadingBar(bar: ProgressBar): ObjectAnimator {
        // Turns the bar from 0 to 360 degrees each second. The linear interpolator keeps the speed
        // even where one repeat meets the next.
        val anim = ObjectAnimator.ofFloat(bar, View.ROTATION, 0f, 360f)
        anim.duration = 1000
        anim.repeatCount = ObjectAnimator.INFINITE
        anim.interpolator = LinearInterpolator()
        anim.start()
        // The animator keeps the bar referenced and runs forever. The caller must cancel it to
        // stop the spin.
        return anim
    }

    @JvmStatic
    @JvmOverloads
    fun dialogConfirm(ctx: Context, @StringRes title: Int, @StringRes msg: Int,
                      positive: DialogInterface.OnClickListener,
                      negative: DialogInterface.OnClickListener? = null) {
        AlertDialog.Builder(ctx)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(android.R.string.yes, positive)
            .setNegativeButton(android.R.string.no, negative)
            .show()
    }

    @JvmStatic
    fun simpleDialog(ctx: Context, @StringRes msg: Int) {
        // Resolves the string resource, then shows it through the String overload.
        simpleDialog(ctx, ctx.getString(msg))
    }

    @JvmStatic
    fun simpleDialog(ctx: Context, msg: String) {
        AlertDialog.Builder(ctx)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    @JvmStatic
    fun shareApp(activity: Activity, title: String, body: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        // The chooser lets the user pick the sharing app each time, titled with the same text as
        // the subject.
        activity.startActivity(Intent.createChooser(intent, title))
    }

    @JvmStatic
    fun showGooglePlay(activity: Activity) {
        val id = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        }
    }

    @JvmStatic
    fun log(e: Exception) {
        // Logs the exception's text and its stack trace under TAG.
        Log.e(TAG, e.toString(), e)
    }

    @JvmStatic
    fun getMD5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun checkNetwork(ctx: Context): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetworkInfo is null and the check returns false.
        return cm.activeNetworkInfo?.isConnected == true
    }

    // [width, height] in px.
    @JvmStatic
    fun ScreenSize(ctx: Context): IntArray {
        // The size follows the current display configuration, so width and height swap on
        // rotation.
        val dm = ctx.resources.displayMetrics
        return intArrayOf(dm.widthPixels, dm.heightPixels)
    }
}
