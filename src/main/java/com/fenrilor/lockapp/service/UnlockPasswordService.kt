/*
 * Shows a full-screen PIN overlay above other apps and, when a correct four-digit PIN is entered,
 * broadcasts that a given package may be unlocked. onStartCommand builds the window, wires the PIN
 * listener and the home-key listener, and starts HomeWatcher. Each exit path removes the view and
 * then calls onDestroy directly, which closes the Realm, stops watching, broadcasts
 * RECEIVER_TRIGGER_LOCKER_GONE and stops the service. isShowing keeps a second start from adding a
 * second overlay.
 */
package com.fenrilor.lockapp.service

import android.annotation.TargetApi
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager

import com.andrognito.pinlockview.IndicatorDots
import com.andrognito.pinlockview.PinLockListener
import com.andrognito.pinlockview.PinLockView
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

class UnlockPasswordService : Service() {
    private var isShowing: Boolean = false
    /**
     * Counts consecutive failed PINs. It is reset to zero on a home press or after the third
     * failure.
     */
    private var wrongPassword = 0
    private var realm = Realm.getInstance(
        RealmConfiguration.Builder()
            .deleteRealmIfMigrationNeeded()
            .build()
    )
    /**
     * Package reported as unlocked. It stays empty when the start intent has no K_PACKAGE_NAME
     * extra.
     */
    private var packName = ""
    private lateinit var mHomeWatcher: HomeWatcher

    @TargetApi(Build.VERSION_CODES.M)
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Nothing is built when an overlay is already up or the app lacks permission to draw over
        // other apps. The call still falls through to the default return.
        if (isShowing || !Settings.canDrawOverlays(this@UnlockPasswordService)) {
        } else {
            mHomeWatcher = HomeWatcher(this)
            var view = LayoutInflater.from(this).inflate(R.layout.activity_unlock_password, null, false)
            isShowing = true
            if (intent != null && intent.hasExtra("K_PACKAGE_NAME")) {
                packName = intent.getStringExtra("K_PACKAGE_NAME")
            }

            //Admob
            MobileAds.initialize(this, getString(R.string.ads_app_id))
            val adRequest = AdRequest.Builder().build()
            val adView = view.findViewById<AdView>(R.id.adView)
            adView.loadAd(adRequest)
            // The Realm opened at construction is closed and replaced by a fresh instance before
            // the listeners that query it are attached.
            realm.close()
            realm = Realm.getInstance(
                RealmConfiguration.Builder()
                    .deleteRealmIfMigrationNeeded()
                    .build()
            )


            val params = WindowManager.LayoutParams()
            // From Android O, apps must use TYPE_APPLICATION_OVERLAY instead of TYPE_PHONE for
            // windows drawn over other apps.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE
            } else {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            }
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            // Neither FLAG_NOT_FOCUSABLE nor FLAG_NOT_TOUCHABLE is set, so the overlay takes
            // touches and key focus from the app beneath it.
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            params.format = PixelFormat.TRANSLUCENT
            params.gravity = Gravity.TOP or Gravity.END

            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.addView(view, params)

            val mPinLockView = view.findViewById<PinLockView>(R.id.pinLockView)
            val mIndicatorDots = view.findViewById<IndicatorDots>(R.id.indicator_dots)

            // The dots and the pad both use length 4, so onComplete fires as soon as four digits
            // are entered.
            mIndicatorDots.setPinLength(4)
            mPinLockView.attachIndicatorDots(mIndicatorDots)
            mPinLockView.setPinLength(4)


            mPinLockView.setPinLockListener(object : PinLockListener {
                override fun onComplete(pin: String) {
                    // Only the first stored RSercurity record is checked. If none exists, every
                    // PIN counts as wrong.
                    val pass = realm.where(RSercurity::class.java).findFirst()
                    if (pass != null && CommonUtils.getMD5(pin) == pass.hashStringPassword) {
                        // Receivers of RECEIVER_UNLOCK_APP learn which package to let through.
                        // packName may be empty here.
                        sendBroadcast(Intent("RECEIVER_UNLOCK_APP").apply {
                            putExtra("K_PACKAGE_NAME", packName)
                            putExtra("K_IS_UNLOCK_APP", true)
                        })
                        wm.removeView(view)
                        onDestroy()
                    } else {
                        // Example: the first two failures make the count 1 and then 2 and only
                        // clear the pad. The third makes it 3, which sends the user to the home
                        // screen, zeroes the count and tears the overlay down.
                        wrongPassword++
                        if (wrongPassword > 2) {
                            try {
                                var startMain = Intent()
                                startMain.addCategory(Intent.CATEGORY_HOME)
                                startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                startActivity(startMain)
                            } catch (e: Exception) {
                                CommonUtils.log(e)
                            }
                            wrongPassword = 0
                            wm.removeView(view)
                            onDestroy()
                        }
                        // This runs after every failure, including after the third one has already
                        // removed the view.
                        mPinLockView.resetPinLockView()
                    }
                }

                override fun onEmpty() {
                }

                override fun onPinChange(pinLength: Int, intermediatePin: String?) {
                    Log.e("passwordChange", "[$pinLength]")
                }
            })

            // Either home action sends the user to the launcher instead of past the lock. The
            // overlay is removed only while it is still showing.
            mHomeWatcher.setOnHomePressedListener(object : OnHomePressedListener {
                override fun onHomePressed() {
                    var mHomeIntent = Intent(Intent.ACTION_MAIN).apply {
                        addCategory(Intent.CATEGORY_HOME)
                        this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    this@UnlockPasswordService.startActivity(mHomeIntent)
                    wrongPassword = 0
                    if (isShowing) {
                        wm.removeView(view)
                        onDestroy()
                    }
                }

                override fun onHomeLongPressed() {
                    var mHomeIntent = Intent(Intent.ACTION_MAIN).apply {
                        addCategory(Intent.CATEGORY_HOME)
                        this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    this@UnlockPasswordService.startActivity(mHomeIntent)
                    wrongPassword = 0
                    if (isShowing) {
                        wm.removeView(view)
                        onDestroy()
                    }
                }
            })

            mHomeWatcher.startWatch()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        // Also called by hand when the overlay goes; the Realm is closed once, with the overlay.
        if (isShowing) realm.close()
        isShowing = false
        // mHomeWatcher is lateinit and unset if onStartCommand never built an overlay. The catch
        // logs that case instead of crashing.
        try {
            mHomeWatcher.stopWatch()
        } catch (e: Exception) {
            CommonUtils.log(e)
        }
        // Sent on every teardown, whether it comes from a correct PIN, three failures, a home
        // press or the system.
        sendBroadcast(Intent("RECEIVER_TRIGGER_LOCKER_GONE"))
        stopSelf()
        super.onDestroy()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Repeats the onDestroy cleanup but does not close the Realm.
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
}
