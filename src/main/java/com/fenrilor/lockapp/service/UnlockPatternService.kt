/*
 * Shows a full-screen pattern lock as a window added through the WindowManager on top of the app
 * in front, and reports the outcome by broadcast. Each start command inflates the layout once,
 * loads an ad into it and records the package name from the intent. It then wires two listeners:
 * the pattern listener checks input against the stored hash, and the home-button listener sends
 * the user to the launcher. Both paths remove the overlay and call onDestroy by hand, which clears
 * isShowing, stops the home watcher and closes the Realm. The Realm field is shared with the
 * pattern callback, so it has to stay open while the overlay is up.
 */
package com.fenrilor.lockapp.service

import android.annotation.TargetApi
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.os.Vibrator
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager

import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.callback.OnHomePressedListener
import com.fenrilor.lockapp.common.CommonUtils
import com.fenrilor.lockapp.model.realm.RSercurity
import com.fenrilor.lockapp.receiver.HomeWatcher

import io.realm.Realm
import io.realm.RealmConfiguration

class UnlockPatternService : Service() {
    /**
     * Stops a second overlay from being stacked when the service is started again while one is up.
     * It is set true only after the overlay permission check passes, and onDestroy and onUnbind
     * reset it to false.
     */
    private var isShowing = false
    /**
     * Counts failed attempts on the current overlay; reaching 3 sends the user home and resets it
     * to 0, and a home press also resets it.
     */
    private var wrongPassword: Int = 0
    private lateinit var mHomeWatcher: HomeWatcher
    /**
     * Opened when the service object is built; deleteRealmIfMigrationNeeded makes Realm delete the
     * stored data instead of failing when the schema has changed.
     */
    private var realm = Realm.getInstance(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build())
    /**
     * Empty until an intent carries K_PACKAGE_NAME; a start without that extra leaves the current
     * value in place.
     */
    private var packName = ""

    /**
     * Settings.canDrawOverlays exists only from API 23, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!isShowing) {
            // Without the overlay permission nothing is shown and isShowing stays false, so a
            // later start command tries again.
            if (!Settings.canDrawOverlays(this)) {
                return super.onStartCommand(intent, flags, startId)
            }

            val view = LayoutInflater.from(this).inflate(R.layout.activity_unlock_pattern, null, false)
            MobileAds.initialize(this, getString(R.string.ads_app_id))
            val adRequest = AdRequest.Builder()
                    .build()
            view.findViewById<AdView>(R.id.adView).loadAd(adRequest)
            isShowing = true

            if (intent != null && intent.hasExtra("K_PACKAGE_NAME")) {
                packName = intent.getStringExtra("K_PACKAGE_NAME")!!
            }

            // Swaps the instance opened at construction for a fresh one before the pattern
            // callback reads from it.
            realm.close()
            realm = Realm.getInstance(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build())

            var params: WindowManager.LayoutParams? = null
            // Below API 26 the overlay uses TYPE_PHONE; from API 26 on, app overlays must use
            // TYPE_APPLICATION_OVERLAY.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params = WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT
                )
            } else {
                params = WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT
                )
            }

            params.gravity = Gravity.TOP or Gravity.END
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager

            wm.addView(view, params)

            val patternLockView = view.findViewById<PatternLockView>(R.id.patternLockView)
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Haptic feedback is turned on only when the device has a vibrator.
            patternLockView.setTactileFeedbackEnabled(vibrator.hasVibrator())
            patternLockView.addPatternLockListener(object : PatternLockViewListener {
                override fun onProgress(progressPattern: MutableList<PatternLockView.Dot>?) {

                }

                override fun onStarted() {

                }

                override fun onComplete(pattern: MutableList<PatternLockView.Dot>?) {
                    val patternString = PatternLockUtils.patternToString(patternLockView, pattern)
                    val rSercurity = realm.where(RSercurity::class.java).findFirst()
                    // The drawn pattern becomes a string, goes through CommonUtils.getMD5 and is
                    // compared with the hash in the first RSercurity record; with no record
                    // stored, no pattern unlocks.
                    if (rSercurity != null && CommonUtils.getMD5(patternString) == rSercurity.hashPatternPassword) {
                        // The receiver learns which package to let through from K_PACKAGE_NAME,
                        // with K_IS_UNLOCK_APP set to true.
                        sendBroadcast(Intent("RECEIVER_UNLOCK_APP").apply {
                            putExtra("K_PACKAGE_NAME", packName)
                            putExtra("K_IS_UNLOCK_APP", true)
                        })
                        wm.removeView(view)
                        onDestroy()
                        return
                    }
                    // The first two misses only clear the pattern. On the third, the count reaches
                    // 3, which is greater than 2, so the user is sent to the launcher, the overlay
                    // is removed and the locker-gone broadcast goes out.
                    wrongPassword++
                    if (wrongPassword > 2) {
                        val startMain = Intent(Intent.ACTION_MAIN)
                        startMain.addCategory(Intent.CATEGORY_HOME)
                        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(startMain)
                        wrongPassword = 0
                        wm.removeView(view)
                        sendBroadcast(Intent("RECEIVER_TRIGGER_LOCKER_GONE"))
                        onDestroy()
                    }
                    patternLockView.clearPattern()
                }

                override fun onCleared() {

                }

            })

            // A press or a long press of home both leave to the launcher and tear down the overlay
            // in the same way as the third miss.
            mHomeWatcher = HomeWatcher(this)
            mHomeWatcher.setOnHomePressedListener(object : OnHomePressedListener {
                override fun onHomePressed() {
                    val startMain = Intent(Intent.ACTION_MAIN)
                    startMain.addCategory(Intent.CATEGORY_HOME)
                    startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(startMain)
                    wrongPassword = 0
                    // isShowing is false once onDestroy has run, so the view is not removed a
                    // second time.
                    if (isShowing) {
                        wm.removeView(view)
                        sendBroadcast(Intent("RECEIVER_TRIGGER_LOCKER_GONE"))
                        onDestroy()
                    }
                }

                override fun onHomeLongPressed() {
                    val startMain = Intent(Intent.ACTION_MAIN)
                    startMain.addCategory(Intent.CATEGORY_HOME)
                    startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(startMain)
                    wrongPassword = 0
                    if (isShowing) {
                        wm.removeView(view)
                        sendBroadcast(Intent("RECEIVER_TRIGGER_LOCKER_GONE"))
                        onDestroy()
                    }
                }

            })

            mHomeWatcher.startWatch()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Also called by hand when the overlay goes; the Realm is closed once, with the overlay.
        if (isShowing) realm.close()
        isShowing = false
        try {
            // mHomeWatcher is lateinit and is set only after an overlay was shown, so on a service
            // that never passed the permission check this access throws, and the exception is
            // logged here.
            mHomeWatcher.stopWatch()
        } catch (e: Exception) {
            CommonUtils.log(e)
        }
        stopSelf()
        super.onDestroy()
    }

    /**
     * Clears isShowing, stops the home watcher, broadcasts RECEIVER_TRIGGER_LOCKER_GONE and stops
     * the service.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        isShowing = false
        try {
            mHomeWatcher.stopWatch()
        } catch (e: Exception) {
            CommonUtils.log(e)
        }
        sendBroadcast(Intent("RECEIVER_TRIGGER_LOCKER_GONE"))
        stopSelf()
        return super.onUnbind(intent)
    }

    /**
     * Returns no binder, so the service is driven only through onStartCommand.
     */
    override fun onBind(intent: Intent): IBinder? = null
}
