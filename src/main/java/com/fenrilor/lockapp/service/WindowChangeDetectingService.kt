package com.fenrilor.lockapp.service

import android.accessibilityservice.AccessibilityService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.support.v4.app.NotificationCompat
import android.view.accessibility.AccessibilityEvent

import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.model.realm.RLockApp
import com.fenrilor.lockapp.model.realm.RSercurity
import com.fenrilor.lockapp.ui.activity.UnlockPasswordActivity
import com.fenrilor.lockapp.ui.activity.UnlockPasswordScreenActivity
import com.fenrilor.lockapp.ui.activity.UnlockPatternActivity
import com.fenrilor.lockapp.ui.activity.UnlockPatternScreenActivity

import io.realm.Realm
import io.realm.RealmConfiguration

/**
 * Shows the lock when a window of a locked package comes to the front. Bound by the system as an
 * accessibility service, and started by Home and at boot as a foreground service.
 */
class WindowChangeDetectingService : AccessibilityService() {

    private val lockedPackages = HashSet<String>()
    // The package unlocked last; it stays unlocked until an activity of another package comes to the front.
    private var unlockedPackage = ""
    // The package an overlay lock is up for, or "" when none is; no second lock is started meanwhile.
    private var overlayPackage = ""

    private val lockScreens = listOf(UnlockPatternActivity::class.java, UnlockPasswordActivity::class.java,
            UnlockPatternScreenActivity::class.java, UnlockPasswordScreenActivity::class.java).map { it.name }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val pkg = intent.getStringExtra("K_PACKAGE_NAME") ?: ""
            when (intent.action) {
                "RECEIVER_REGISTER_LOCK_APP" ->
                    if (intent.getBooleanExtra("K_IS_CHECKED", false)) lockedPackages.add(pkg) else lockedPackages.remove(pkg)
                "RECEIVER_UNLOCK_APP" -> {
                    unlockedPackage = pkg
                    overlayPackage = ""
                }
                "RECEIVER_TRIGGER_LOCKER_GONE" -> overlayPackage = ""
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        realm().use { realm ->
            realm.where(RLockApp::class.java).findAll().filter { it.status }.mapTo(lockedPackages) { it.packageName }
        }
        val filter = IntentFilter()
        filter.addAction("RECEIVER_REGISTER_LOCK_APP")
        filter.addAction("RECEIVER_UNLOCK_APP")
        filter.addAction("RECEIVER_TRIGGER_LOCKER_GONE")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Started with startForegroundService, so it must show its notification at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        startForeground(NOTIFICATION_ID, NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(getString(R.string.app_name))
                .build())
        return START_STICKY
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        if (event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        val pkg = event.packageName?.toString() ?: return
        // This app's lock screens never lock themselves.
        if (event.className.toString() in lockScreens) return
        // Only an activity of another package ends the unlock; a keyboard, toast or panel does not.
        if (unlockedPackage != "" && pkg != unlockedPackage && isActivity(pkg, event.className)) unlockedPackage = ""
        // An app other than the overlay's and this one is in front, so the overlay has gone.
        if (pkg != overlayPackage && pkg != packageName) overlayPackage = ""
        if (pkg in lockedPackages && pkg != unlockedPackage && overlayPackage == "") showLock(pkg)
    }

    /**
     * Opens the lock that RSercurity.status names (1 pattern, 2 password) over pkg: the overlay when
     * it may be drawn, else the lock activity. No lock is chosen for any other status.
     */
    private fun showLock(pkg: String) {
        val status = realm().use { it.where(RSercurity::class.java).findFirst()?.status }
        val overlay = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)
        val screen = when (status) {
            1 -> if (overlay) UnlockPatternScreenActivity::class.java else UnlockPatternActivity::class.java
            2 -> if (overlay) UnlockPasswordScreenActivity::class.java else UnlockPasswordActivity::class.java
            else -> return
        }
        if (overlay) overlayPackage = pkg
        startActivity(Intent(this, screen)
                .putExtra("K_PACKAGE_NAME", pkg)
                .putExtra("K_UNLOCK_TYPE", 2)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun isActivity(pkg: String, className: CharSequence?) = try {
        packageManager.getActivityInfo(ComponentName(pkg, className.toString()), 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    override fun onInterrupt() {
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun realm() = Realm.getInstance(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build())

    companion object {
        private const val CHANNEL_ID = "lock_service"
        private const val NOTIFICATION_ID = 1
    }
}
