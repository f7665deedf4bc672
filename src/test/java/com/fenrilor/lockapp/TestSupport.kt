package com.fenrilor.lockapp

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.andrognito.patternlockview.PatternLockView
import com.fenrilor.lockapp.common.CommonUtils
import com.fenrilor.lockapp.model.realm.RSercurity
import io.realm.Realm
import io.realm.RealmConfiguration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

/** Shared by the tests: a fresh store, the server stand-in, and drawing on the lock views. */
object TestSupport {

    val realm: Realm get() = Realm.getInstance(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build())

    /** Empties the in-memory store, which lives as long as the test process. */
    fun resetRealm() = realm.deleteAll()

    /** Stores the security record: the chosen lock (1 pattern, 2 PIN) and the MD5 of each secret. */
    fun security(status: Int, pattern: String = "0125", pin: String = "1234") {
        realm.copyToRealmOrUpdate(RSercurity().also {
            it.status = status
            it.hashPatternPassword = CommonUtils.getMD5(pattern)
            it.hashStringPassword = CommonUtils.getMD5(pin)
        })
    }

    /** Installs a package with a launcher activity, as Home lists apps and the lock reopens them. */
    fun installApp(pkg: String, label: String = pkg, system: Boolean = false) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val main = ComponentName(pkg, "$pkg.Main")
        val info = ApplicationInfo().also {
            it.packageName = pkg
            it.nonLocalizedLabel = label
            it.flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        }
        pm.installPackage(PackageInfo().also { it.packageName = pkg; it.applicationInfo = info })
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).also { it.addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** Starts the server stand-in on a free port and points the app at it. */
    fun startServer(server: ApiServer = ApiServer()): ApiServer {
        val http = server.start(0)
        System.setProperty("lockapp.server", "http://127.0.0.1:${http.address.port}")
        return server
    }

    /** Runs the main looper until [done] holds: the HTTP client answers on another thread. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Draws the dots with the given ids (row * 3 + column) on a laid-out 300 x 300 view. */
    fun drawPattern(view: PatternLockView, vararg ids: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 300, 300)
        ids.forEachIndexed { i, id ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                else -> MotionEvent.ACTION_MOVE
            }
            touch(view, action, id)
        }
        touch(view, MotionEvent.ACTION_UP, ids.last())
    }

    private fun touch(view: View, action: Int, id: Int) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, 50f + 100 * (id % 3), 50f + 100 * (id / 3), 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /** Presses the keypad's digit buttons, found by their text. */
    fun pressPin(pinView: View, pin: String) {
        pin.forEach { digit ->
            val found = ArrayList<View>()
            pinView.findViewsWithText(found, digit.toString(), View.FIND_VIEWS_WITH_TEXT)
            found.first().performClick()
        }
    }
}
