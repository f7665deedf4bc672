/*
 * Gathers the launchable apps with their lock state, keeps the server config, and switches the
 * launcher icon and the vault folder. getListAllApps joins the package manager's launcher
 * activities with RLockApp rows from Realm by package name. checkVersion posts to the config
 * endpoint and stores a successful body in the shared preferences. config only reads that stored
 * body back, so it yields null until a checkVersion call has succeeded. hideAppIcon and
 * showAppIcon both go through setLauncherState, which only flips the enabled state of the alias
 * component.
 */
package com.fenrilor.lockapp.common

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.widget.Toast

import com.loopj.android.http.RequestParams
import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.callback.RequestComplete
import com.fenrilor.lockapp.model.realm.RLockApp
import com.fenrilor.lockapp.service.RequestAPI

import io.realm.Realm
import io.realm.RealmConfiguration

import org.json.JSONObject

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AppManager(private val ctx: Context) {

    fun getListAllApps(isSys: Boolean): MutableList<ItemAppInfo> {
        // The Realm opened here is closed by use even though return leaves from inside the block.
        // Only plain values are copied into the list, so nothing in it reads the closed Realm.
        Realm.getInstance(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build()).use {
            return getListAllApps(isSys, it)
        }
    }

    /**
     * The launchable installed apps, one entry per package; system apps only when isSys. The
     * date is the first install time as dd/MM/yyyy, the form ListAppAdapter sorts by.
     */
    fun getListAllApps(isSys: Boolean, realm: Realm): MutableList<ItemAppInfo> {
        val pm = ctx.packageManager
        // Locale.US keeps the digits ASCII whatever the device locale is, so the dates stay in one
        // sortable form.
        val format = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val list = ArrayList<ItemAppInfo>()
        // The query yields one entry per launcher activity. distinctBy keeps the first entry of
        // each package, so an app with two launcher activities is listed once.
        for (info in pm.queryIntentActivities(launcher, 0).distinctBy { it.activityInfo.packageName }) {
            val appInfo = info.activityInfo.applicationInfo
            // Infix and binds tighter than !=, so this masks the flags first and then compares
            // with zero.
            val isAppSystem = appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
            if (isAppSystem && !isSys) continue
            val lockApp = realm.where(RLockApp::class.java).equalTo("packageName", appInfo.packageName).findFirst()
            // A package with no RLockApp row shows as unlocked. firstInstallTime is in epoch
            // milliseconds and becomes two-digit day and month followed by the four-digit year.
            list.add(ItemAppInfo(
                    appName = appInfo.loadLabel(pm).toString(),
                    packageName = appInfo.packageName,
                    icon = appInfo.loadIcon(pm),
                    date = format.format(Date(pm.getPackageInfo(appInfo.packageName, 0).firstInstallTime)),
                    status = lockApp?.status ?: false,
                    isAppSystem = isAppSystem))
        }
        return list
    }

    /** The app's config as the server last sent it. */
    class Config(val showHelp: Boolean, val helpUrl: String, val showAboutUs: Boolean, val aboutUsUrl: String)

    companion object {
        private const val CONFIG_URL = "https://app.lockservice.example/api/appLock/config"
        /**
         * The shared-preferences key that checkVersion writes the raw body under and config reads
         * it from.
         */
        private const val K_CONFIG = "app_config"
        private const val LAUNCHER_ALIAS = "com.fenrilor.lockapp.ui.activity.LauncherAlias"
        private const val APP_FOLDER = ".lockapp_vault"

        /**
         * Fetches the config, keeps it for config(ctx), and offers the store page when the server
         * names a version code above the installed one.
         */
        @JvmStatic
        fun checkVersion(activity: Activity) {
            RequestAPI.post(activity, CONFIG_URL, RequestParams(), null, object : RequestComplete {
                override fun onComplete(res: String?) {
                    try {
                        val json = JSONObject(res)
                        // optInt gives 0 for a missing key, so a body with no errorCode counts as
                        // a success.
                        if (json.optInt("errorCode") != 0) return
                        CommonUtils.getSharedPreferences(activity).edit().putString(K_CONFIG, res).apply()
                        val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
                        // A missing versionCode reads as 0, so no dialog is shown. For example, a
                        // server value of 12 against an installed 10 offers the update. The reply
                        // can arrive after the activity has begun finishing, and a dialog must not
                        // be shown on it then.
                        if (json.optInt("versionCode") > installed && !activity.isFinishing) {
                            // No negative listener is passed, so "no" only closes the dialog.
                            CommonUtils.dialogConfirm(activity, R.string.dialog_confirm, R.string.dialog_new_version,
                                    DialogInterface.OnClickListener { dialog, _ ->
                                        dialog.dismiss()
                                        CommonUtils.showGooglePlay(activity)
                                    })
                        }
                    } catch (e: Exception) {
                        CommonUtils.log(e)
                    }
                }
            })
        }

        /**
         * Returns null until a checkVersion call has stored a successful body. Missing keys fall
         * back to org.json's opt defaults.
         */
        @JvmStatic
        fun config(ctx: Context): Config? {
            val res = CommonUtils.getSharedPreferences(ctx).getString(K_CONFIG, null) ?: return null
            val json = JSONObject(res)
            return Config(json.optBoolean("showHelp"), json.optString("helpUrl"),
                    json.optBoolean("showAboutUs"), json.optString("aboutUsUrl"))
        }

        @JvmStatic
        fun showVersionApp(activity: Activity) {
            val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
            // For example, versionName 1.2 with code 12 shows "Version 1.2 (12)".
            Toast.makeText(activity, "Version ${info.versionName} (${info.versionCode})", Toast.LENGTH_LONG).show()
        }

        @JvmStatic
        fun hideAppIcon(ctx: Context) {
            setLauncherState(ctx, PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
        }

        @JvmStatic
        fun showAppIcon(ctx: Context) {
            setLauncherState(ctx, PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
        }

        // The launcher entry is an activity-alias of HomeActivity, so HomeActivity itself stays
        // startable (the dialer code) while the icon is hidden.
        private fun setLauncherState(ctx: Context, state: Int) {
            // DONT_KILL_APP keeps the running process alive while the component state changes.
            ctx.packageManager.setComponentEnabledSetting(ComponentName(ctx, LAUNCHER_ALIAS),
                    state, PackageManager.DONT_KILL_APP)
        }

        /** The vault: a hidden folder on external storage, made when missing. */
        @JvmStatic
        fun getAppFolder(): File {
            // Resolved against the root of shared external storage on every call.
            val folder = File(Environment.getExternalStorageDirectory(), APP_FOLDER)
            if (!folder.exists()) {
                // The same File is returned whether or not mkdirs managed to create the folder.
                folder.mkdirs()
            }
            return folder
        }
    }
}
