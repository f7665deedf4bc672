/*
 * Robolectric tests for the lock flow: registering a pattern on first run, storing chosen apps in
 * Realm and announcing them by broadcast, the accessibility service that starts a lock screen when
 * a locked app's window comes forward, and unlocking by pattern or PIN in a lock activity or an
 * overlay window. Each test starts from a reset Realm, a running stub server and the installed
 * mail package. Helpers wrap the broadcasts and extras the app uses, and they feed accessibility
 * events to the service by hand. Reads of the next started activity or service consume what they
 * read.
 */
package com.fenrilor.lockapp

import android.app.Activity
import android.app.AlertDialog
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.fenrilor.lockapp.TestSupport.drawPattern
import com.fenrilor.lockapp.TestSupport.pressPin
import com.fenrilor.lockapp.TestSupport.realm
import com.fenrilor.lockapp.TestSupport.waitFor
import com.fenrilor.lockapp.common.CommonUtils
import com.fenrilor.lockapp.model.realm.RLockApp
import com.fenrilor.lockapp.model.realm.RSercurity
import com.fenrilor.lockapp.service.UnlockPasswordService
import com.fenrilor.lockapp.service.UnlockPatternService
import com.fenrilor.lockapp.service.WindowChangeDetectingService
import com.fenrilor.lockapp.ui.activity.HomeActivity
import com.fenrilor.lockapp.ui.activity.UnlockPasswordActivity
import com.fenrilor.lockapp.ui.activity.UnlockPasswordScreenActivity
import com.fenrilor.lockapp.ui.activity.UnlockPatternActivity
import com.fenrilor.lockapp.ui.activity.UnlockPatternScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The lock: first-run registration, choosing apps, the service that brings the lock, unlocking. */
@RunWith(RobolectricTestRunner::class)
class LockTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mail = "com.example.mail"
    /**
     * Gives the views currently added to the window manager, read anew on each access, so an
     * overlay lock can be found among them.
     */
    private val windows get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views

    @Before
    fun setUp() {
        // No security record is stored here, so a HomeActivity built without one goes to first-run
        // registration.
        TestSupport.resetRealm()
        TestSupport.startServer()
        TestSupport.installApp(mail)
    }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Broadcasts and then idles, so the receivers have run before the next line checks.
     */
    private fun send(intent: Intent) = app.sendBroadcast(intent).also { idle() }

    /**
     * Tests compare this intent's toUri form with the sent intents, so action, package and checked
     * flag must all match.
     */
    private fun choose(pkg: String, checked: Boolean) =
            Intent("RECEIVER_REGISTER_LOCK_APP").putExtra("K_PACKAGE_NAME", pkg).putExtra("K_IS_CHECKED", checked)

    /**
     * Gives null when no RLockApp row exists for pkg.
     */
    private fun lockedIn(pkg: String) = realm.where(RLockApp::class.java).equalTo("packageName", pkg).findFirst()?.status

    /**
     * This helper and wentHome each take the next started item off the application's queue, so
     * each item can be checked once. They give null or false when nothing was started.
     */
    private fun nextService() = shadowOf(app).nextStartedService?.component?.className

    private fun wentHome() = shadowOf(app).nextStartedActivity?.hasCategory(Intent.CATEGORY_HOME) == true

    /**
     * Broadcasts are not consumed, so this reads the last unlock broadcast of the whole test, or
     * null.
     */
    private fun unlockSent() = shadowOf(app).broadcastIntents.lastOrNull { it.action == "RECEIVER_UNLOCK_APP" }?.getStringExtra("K_PACKAGE_NAME")

    /**
     * The same intent, with unlock type 2 and the target package, opens both the pattern and the
     * PIN screens.
     */
    private fun lockIntent(pkg: String) = Intent().putExtra("K_UNLOCK_TYPE", 2).putExtra("K_PACKAGE_NAME", pkg)

    /** Home's main list, laid out, and the check box of pkg's row. */
    private fun homeBox(pkg: String): CheckBox {
        val list = Robolectric.buildActivity(HomeActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rvListApp)
        waitFor { list.visibility == View.VISIBLE }
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create its row views;
        // before that it has no children to search.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Exactly one row's package text must start with pkg, or single throws. startsWith allows
        // for text after the package name.
        return (0 until list.childCount).map { list.getChildAt(it) }
                .single { it.findViewById<TextView>(R.id.app_pkg).text.startsWith(pkg) }.findViewById(R.id.status)
    }

    /** A window of pkg comes to the front; the activity that the service starts, if any. */
    private fun window(service: WindowChangeDetectingService, pkg: String, className: String = "$pkg.Main"): Intent? {
        // A window-state change is what the service reacts to, and className defaults to an
        // activity-like name inside pkg.
        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
        event.packageName = pkg
        event.className = className
        service.onAccessibilityEvent(event)
        return shadowOf(app).nextStartedActivity
    }

    /** The overlay lock over mail, as the service opens it: the screen activity starts its service. */
    private fun overlay(screen: Class<out Activity>, service: Class<out Service>): View {
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.buildActivity(screen, lockIntent(mail)).setup()
        val started = shadowOf(app).nextStartedService
        assertEquals(service.name, started.component!!.className)
        // The service is built from the exact intent the screen sent, and its startCommand adds
        // the lock view, taken as the newest window.
        Robolectric.buildService(service, started).create().startCommand(0, 1)
        return windows.last()
    }

    /** Draws a pattern, a different one, then the first again, on the registration screen. */
    private fun register(intent: Intent = Intent().putExtra("K_UNLOCK_TYPE", 1).putExtra("first_register", true)): UnlockPatternActivity {
        val lock = Robolectric.buildActivity(UnlockPatternActivity::class.java, intent).setup().get()
        // The wrong second draw shows the mismatch message and does not replace the first pattern.
        // The third draw matches the first and completes registration, as firstRun checks through
        // the hash of 0125.
        drawPattern(lock.patternLockView, 0, 1, 2, 5)
        drawPattern(lock.patternLockView, 0, 4, 8)
        assertEquals(lock.getString(R.string.unlock_pattern_draw_message_wrong), lock.tvMessage.text.toString())
        drawPattern(lock.patternLockView, 0, 1, 2, 5)
        return lock
    }

    private fun forgot(lock: Activity, email: String) {
        lock.findViewById<View>(R.id.tvForgetPassword).performClick()
        lock.findViewById<TextView>(R.id.edtEmailForgetPassword).text = email
        lock.findViewById<View>(R.id.btnRequest).performClick()
    }

    /**
     * Gives null when no alert dialog has been shown.
     */
    private fun message() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() }

    @Test
    fun firstRunRegistersAPatternAndSkipShowsHomeLists() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Building Home on a fresh database locks this app itself and sends exactly one
        // register-lock broadcast, for its own package.
        assertEquals(true, lockedIn(app.packageName))
        assertEquals(choose(app.packageName, true).toUri(0), shadowOf(app).broadcastIntents.single { it.action == choose("", true).action }.toUri(0))

        val started = shadowOf(home).nextStartedActivityForResult
        val lock = register(started.intent)
        // The stored hash is the MD5 of the drawn dot indexes 0, 1, 2 and 5 written as one string.
        assertEquals(CommonUtils.getMD5("0125"), realm.where(RSercurity::class.java).findFirst()!!.hashPatternPassword)
        assertEquals(View.VISIBLE, lock.layoutInputEmail.visibility)

        lock.btnSkip.performClick()
        assertTrue(lock.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(lock).resultCode)
        // Robolectric does not deliver activity results by itself, so the result is handed to
        // Home, which then loads its lists.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null)
        waitFor { home.findViewById<View>(R.id.rvListApp).visibility == View.VISIBLE }
    }

    @Test
    fun doneRegistersTheEmailThatForgotPasswordThenFinds() {
        // Done sends the email to the stub server and finishes with RESULT_OK only after the
        // answer, hence the wait.
        val register = register()
        register.edtInputEmail.setText("me@example.com")
        register.btnDone.performClick()
        waitFor { register.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)

        // Forgot-password on a pattern lock with the registered email gets the server's
        // confirmation, and its OK button goes to the home screen.
        forgot(Robolectric.buildActivity(UnlockPatternActivity::class.java, lockIntent(mail)).setup().get(), "me@example.com")
        waitFor { message() != null }
        assertEquals(app.getString(R.string.request_forget_password), message())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(wentHome())
    }

    @Test
    fun errorAnswersAreShown() {
        val register = register()
        // With no active network, Done shows the network error at once and the screen stays open.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        register.btnDone.performClick()
        assertEquals(app.getString(R.string.network_error), message())
        assertFalse(register.isFinishing)

        // The network info is still null, yet the test expects the server's answer for an unknown
        // email. The wait is for the earlier network-error message to be replaced.
        forgot(Robolectric.buildActivity(UnlockPasswordActivity::class.java, lockIntent(mail)).setup().get(), "nobody@example.com")
        waitFor { message() != app.getString(R.string.network_error) }
        assertEquals("Email nobody@example.com is not registered", message())
    }

    @Test
    fun tickingAnAppStoresItAndHomeShowsItAgain() {
        TestSupport.security(1)
        // Ticking mail's box stores it as locked and broadcasts exactly the intent choose builds.
        homeBox(mail).performClick()
        assertEquals(true, lockedIn(mail))
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals(choose(mail, true).toUri(0), sent.toUri(0))

        // A new Home reads the stored status back, so the box is ticked. Unticking stores false
        // and broadcasts the unchecked intent.
        val again = homeBox(mail)
        assertTrue(again.isChecked)
        again.performClick()
        assertEquals(false, lockedIn(mail))
        assertEquals(choose(mail, false).toUri(0), shadowOf(app).broadcastIntents.last().toUri(0))
    }

    @Test
    fun homeStartsTheServiceWhichBringsThePatternOverlayOverALockedApp() {
        TestSupport.security(1)
        for (pkg in listOf(mail, app.packageName)) realm.copyToRealmOrUpdate(RLockApp().also { it.packageName = pkg; it.status = true })
        // The flattened component name works here, and HomeTest's short form also starts the
        // service.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                ComponentName(app, WindowChangeDetectingService::class.java).flattenToString())
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val started = shadowOf(app).nextStartedService
        assertEquals(WindowChangeDetectingService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(WindowChangeDetectingService::class.java, started).create().startCommand(0, 1).get()
        // Starting the service runs it in the foreground, so a notification is posted.
        assertNotNull(shadowOf(service).lastForegroundNotification)

        val lock = window(service, mail)!!
        assertEquals(UnlockPatternScreenActivity::class.java.name, lock.component!!.className)
        assertEquals(mail, lock.getStringExtra("K_PACKAGE_NAME"))
        // The overlay's own window (this app is locked too), and the app again under it: no second lock.
        assertNull(window(service, app.packageName, "android.widget.LinearLayout"))
        assertNull(window(service, mail))
    }

    @Test
    fun lockChoiceAndUnlockRules() {
        TestSupport.security(2)
        // The service is created without Home, so the register-lock broadcasts alone tell it what
        // to lock.
        val service = Robolectric.buildService(WindowChangeDetectingService::class.java).create().get()
        send(choose(mail, true))
        send(choose(app.packageName, true))

        // No overlay permission: the PIN activity.
        val lock = window(service, mail)!!
        assertEquals(UnlockPasswordActivity::class.java.name, lock.component!!.className)
        assertEquals(2, lock.getIntExtra("K_UNLOCK_TYPE", 0))
        assertEquals(mail, lock.getStringExtra("K_PACKAGE_NAME"))
        // This app's lock screens never lock themselves.
        assertNull(window(service, app.packageName, UnlockPasswordActivity::class.java.name))

        // Unlocked until an activity of another app comes to the front; a keyboard's window is none.
        send(Intent("RECEIVER_UNLOCK_APP").putExtra("K_PACKAGE_NAME", mail))
        assertNull(window(service, mail))
        TestSupport.installApp("com.example.keyboard")
        // A SoftInputWindow does not end mail's unlock, but an activity of com.example.other does,
        // and mail's next window is locked again.
        assertNull(window(service, "com.example.keyboard", "android.inputmethodservice.SoftInputWindow"))
        assertNull(window(service, mail))
        TestSupport.installApp("com.example.other")
        assertNull(window(service, "com.example.other"))
        assertNotNull(window(service, mail))

        // Unticking mail stops its lock entirely.
        send(choose(mail, false))
        assertNull(window(service, mail))
    }

    @Test
    fun serviceStartsAtBootAndAfterTheAccessibilityGuide() {
        // A boot broadcast starts the detecting service.
        send(Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(WindowChangeDetectingService::class.java.name, nextService())

        TestSupport.security(1)
        // Accessibility is off here, so Home starts no service and shows the guide. RESULT_OK from
        // the settings screen then starts the service.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertNull(nextService())
        ShadowAlertDialog.getLatestAlertDialog().findViewById<Button>(R.id.dismissDialog).performClick()
        idle()
        val settings = shadowOf(home).nextStartedActivityForResult
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.action)
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertEquals(WindowChangeDetectingService::class.java.name, nextService())
    }

    @Test
    fun rightPatternUnlocksAndReopensTheApp() {
        TestSupport.security(1)
        val lock = Robolectric.buildActivity(UnlockPatternActivity::class.java, lockIntent(mail)).setup().get()
        // Pattern 0, 1, 2, 5 unlocks after security(1): the unlock broadcast names mail, and mail
        // is launched again.
        drawPattern(lock.patternLockView, 0, 1, 2, 5)
        assertEquals(mail, unlockSent())
        assertEquals(mail, shadowOf(app).nextStartedActivity.`package`)
        assertTrue(lock.isFinishing)
    }

    @Test
    fun rightPinUnlocksThisAppWithoutReopeningIt() {
        TestSupport.security(2)
        val lock = Robolectric.buildActivity(UnlockPasswordActivity::class.java, lockIntent(app.packageName)).setup().get()
        // For this app's own package, 1234 sends the unlock broadcast but launches nothing.
        pressPin(lock.pinLockView, "1234")
        assertEquals(app.packageName, unlockSent())
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(lock.isFinishing)
    }

    @Test
    fun threeWrongAttemptsOrNoRecordSendTheUserHome() {
        TestSupport.security(1)
        val pattern = Robolectric.buildActivity(UnlockPatternActivity::class.java, lockIntent(mail)).setup().get()
        // Two wrong patterns start nothing, and the third sends the user to the home screen.
        repeat(2) { drawPattern(pattern.patternLockView, 0, 4, 8) }
        assertNull(shadowOf(app).nextStartedActivity)
        drawPattern(pattern.patternLockView, 0, 4, 8)
        assertTrue(wentHome())

        // With no security record at all, even 1234 fails three times and no unlock is ever sent.
        TestSupport.resetRealm()
        val pin = Robolectric.buildActivity(UnlockPasswordActivity::class.java, lockIntent(mail)).setup().get()
        repeat(3) { pressPin(pin.pinLockView, "1234") }
        assertTrue(wentHome())
        assertNull(unlockSent())
    }

    @Test
    fun rightPatternRemovesTheOverlay() {
        TestSupport.security(1)
        val view = overlay(UnlockPatternScreenActivity::class.java, UnlockPatternService::class.java)
        // The right pattern on the overlay broadcasts the unlock and removes the overlay view from
        // the window manager.
        drawPattern(view.findViewById(R.id.patternLockView), 0, 1, 2, 5)
        assertEquals(mail, unlockSent())
        assertTrue(view !in windows)
    }

    @Test
    fun wrongTriesOrTheHomeKeyRemoveTheOverlayAndGoHome() {
        TestSupport.security(2)
        val view = overlay(UnlockPasswordScreenActivity::class.java, UnlockPasswordService::class.java)
        // Two wrong PINs leave the overlay up, and the third removes it.
        repeat(2) { pressPin(view.findViewById(R.id.pinLockView), "9999") }
        assertTrue(view in windows)
        pressPin(view.findViewById(R.id.pinLockView), "9999")
        assertTrue(view !in windows)

        // Three wrong patterns over a locked app: home, and the app's next window is locked again.
        TestSupport.security(1)
        val service = Robolectric.buildService(WindowChangeDetectingService::class.java).create().get()
        send(choose(mail, true))
        assertNotNull(window(service, mail))
        val guessed = overlay(UnlockPatternScreenActivity::class.java, UnlockPatternService::class.java)
        // Clears activities started by earlier steps, so wentHome sees only what the wrong
        // patterns start.
        shadowOf(app).clearNextStartedActivities()
        repeat(3) { drawPattern(guessed.findViewById(R.id.patternLockView), 0, 4, 8) }
        idle()
        assertTrue(guessed !in windows)
        assertTrue(wentHome())
        // No unlock was recorded, so mail's next window locks again.
        assertNotNull(window(service, mail))

        shadowOf(app).clearNextStartedActivities()
        val pattern = overlay(UnlockPatternScreenActivity::class.java, UnlockPatternService::class.java)
        // The close-system-dialogs broadcast with reason homekey removes the overlay and goes home
        // without unlocking.
        send(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        assertTrue(pattern !in windows)
        assertTrue(wentHome())
        assertNull(unlockSent())
    }
}
