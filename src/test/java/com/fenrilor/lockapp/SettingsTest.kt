/*
 * Drives the settings screens under Robolectric against an emptied Realm store and a local HTTP
 * server. Each test builds SettingActivity, and from it the lock screen settings or the PIN setup,
 * by following the intent the previous screen started. It then clicks views and checks the
 * RSercurity record, the next started intent, dialogs, toasts and the launcher entry. The helpers
 * chain: settings() feeds lockScreenSettings(), which feeds pinSetup(). Started intents queue on
 * the activity's shadow, so each test reads them right after the click that started them; idle()
 * and dial() run the main looper so posted work and broadcasts finish before the asserts.
 */
package com.fenrilor.lockapp

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import com.fenrilor.lockapp.common.AppManager
import com.fenrilor.lockapp.model.realm.RSercurity
import com.fenrilor.lockapp.receiver.DialerReceiver
import com.fenrilor.lockapp.ui.activity.HomeActivity
import com.fenrilor.lockapp.ui.activity.LockScreenSettingActivity
import com.fenrilor.lockapp.ui.activity.SettingActivity
import com.fenrilor.lockapp.ui.activity.UnlockPasswordActivity
import com.fenrilor.lockapp.ui.activity.UnlockPatternActivity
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The settings screen: lock type, a new PIN, hiding the icon (and dialling back in), the version. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * The Robolectric application; launcher(), dial() and the permission grants all go through it
     * and its package manager.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The launcher's entry for the app, null while the icon is hidden. */
    private fun launcher() = app.packageManager.getLaunchIntentForPackage(app.packageName)

    /**
     * Runs before each test. The store outlives a single test, so without resetRealm a record from
     * an earlier test would change which lock is shown. startServer points the lockapp.server
     * property at a fresh port.
     */
    @Before
    fun setUp() {
        TestSupport.resetRealm()
        TestSupport.startServer()
    }

    /**
     * Writes one RSercurity with copyToRealmOrUpdate. The secrets are stored as given, not hashed,
     * because these tests only need a secret to be present or null: store(status = 1, pattern =
     * "p") leaves the PIN null, so that record has a pattern but no PIN.
     */
    private fun store(status: Int, pattern: String? = null, pin: String? = null, hidden: Boolean = false) =
            TestSupport.realm.copyToRealmOrUpdate(RSercurity().apply {
                this.status = status
                hashPatternPassword = pattern
                hashStringPassword = pin
                isHideApp = hidden
            })

    /**
     * Null when nothing has been stored, which the PIN test uses to prove that a mismatch stores
     * nothing.
     */
    private fun security() = TestSupport.realm.where(RSercurity::class.java).findFirst()

    /**
     * setup() takes the activity through create, start, resume and visible, so its views can be
     * clicked at once.
     */
    private fun settings() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /** Settings' security row opens the lock screen settings. */
    private fun lockScreenSettings(): LockScreenSettingActivity {
        val settings = settings()
        settings.findViewById<View>(R.id.btnSecurity).performClick()
        val next = shadowOf(settings).nextStartedActivity
        // Fails here, not later, if the security row starts some other screen.
        assertEquals(LockScreenSettingActivity::class.java.name, next.component!!.className)
        // Building from the started intent hands the new activity the same extras the settings
        // screen put in.
        return Robolectric.buildActivity(LockScreenSettingActivity::class.java, next).setup().get()
    }

    /**
     * Runs every task queued on the main looper, such as dialog clicks and broadcast delivery.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun lockTypeShowsStoredTypeAndStoresChoiceWhenItsSecretExists() {
        // Both secrets exist, so switching type needs no setup screen.
        store(status = 1, pattern = "p", pin = "q")
        val screen = lockScreenSettings()
        // Stored status 1 maps to check1; status 2 maps to check2 below.
        assertEquals(R.id.check1, screen.findViewById<RadioGroup>(R.id.radio_security_type).checkedRadioButtonId)

        screen.findViewById<View>(R.id.check2).performClick()
        assertEquals(2, security()!!.status)
        // Nothing is started, because the PIN already exists.
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun choosingLockWithoutItsSecretCreatesRecordAndOpensItsSetup() {
        // No record exists before this click.
        val screen = lockScreenSettings()
        screen.findViewById<View>(R.id.check1).performClick()
        // The click creates the record at status 0; the chosen type is only stored once its setup
        // finishes.
        assertEquals(0, security()!!.status)
        var next = shadowOf(screen).nextStartedActivityForResult
        assertEquals(UnlockPatternActivity::class.java.name, next.intent.component!!.className)
        // The extra is 1 for the pattern setup here and also for the PIN setup below, so it does
        // not name the kind of lock.
        assertEquals(1, next.intent.getIntExtra("K_UNLOCK_TYPE", 0))
        // A cancelled setup keeps the type, and the group shows it.
        shadowOf(screen).receiveResult(next.intent, Activity.RESULT_CANCELED, null)
        // After a cancel the type stays 0.
        assertEquals(0, security()!!.status)
        // RadioGroup reports -1 when no button is checked, so neither lock is shown as chosen.
        assertEquals(-1, screen.findViewById<RadioGroup>(R.id.radio_security_type).checkedRadioButtonId)

        // The record now exists but holds no PIN: the PIN setup opens, the stored type stays.
        screen.findViewById<View>(R.id.check2).performClick()
        // The record exists but its PIN is null, so the PIN setup opens instead of the type being
        // stored.
        next = shadowOf(screen).nextStartedActivityForResult
        assertEquals(UnlockPasswordActivity::class.java.name, next.intent.component!!.className)
        assertEquals(1, next.intent.getIntExtra("K_UNLOCK_TYPE", 0))
        // Until that setup reports back, the type stays 0.
        assertEquals(0, security()!!.status)

        // A finished setup makes its lock the type, here and when the screen opens again.
        shadowOf(screen).receiveResult(next.intent, Activity.RESULT_OK, null)
        // RESULT_OK from the PIN setup stores status 2.
        assertEquals(2, security()!!.status)
        assertEquals(R.id.check2, screen.findViewById<RadioGroup>(R.id.radio_security_type).checkedRadioButtonId)
        // A freshly built screen reads the store again, so this proves the choice persisted and
        // was not only shown on the open screen.
        assertEquals(R.id.check2, lockScreenSettings().findViewById<RadioGroup>(R.id.radio_security_type).checkedRadioButtonId)
    }

    /** The PIN setup, opened by the lock screen settings' "Change PIN". */
    private fun pinSetup(): UnlockPasswordActivity {
        val screen = lockScreenSettings()
        // "Change PIN" starts the setup for a result; the setup's finish sends its result back to
        // the lock screen settings.
        screen.findViewById<View>(R.id.btnUnlockPassword).performClick()
        val next = shadowOf(screen).nextStartedActivityForResult
        // Built from the started intent, so the setup sees the caller's extras.
        return Robolectric.buildActivity(UnlockPasswordActivity::class.java, next.intent).setup().get()
    }

    @Test
    fun newPinMustMatchThenStoresItsMd5AndRegistersEmail() {
        val setup = pinSetup()
        val keypad = setup.findViewById<View>(R.id.pinLockView)
        val message = setup.findViewById<TextView>(R.id.tvMessage)
        // The first entry is taken as the new PIN, and the second entry must match it.
        TestSupport.pressPin(keypad, "1234")
        TestSupport.pressPin(keypad, "5678")
        // 5678 does not match 1234, so the wrong-entry message shows.
        assertEquals(setup.getString(R.string.unlock_pattern_draw_message_wrong), message.text.toString())
        // A failed confirmation stores nothing, and no record is created.
        assertNull(security())

        // The first entry is kept after the mismatch, so this third entry is compared with 1234
        // and matches.
        TestSupport.pressPin(keypad, "1234")
        // The expected MD5 hex digest of the PIN is stored, not the digits.
        assertEquals("81aaec388138a8a2b5d0e79943c660c6", security()!!.hashStringPassword)
        // With no earlier record, the new PIN also becomes the chosen lock type.
        assertEquals(2, security()!!.status)
        assertEquals(setup.getString(R.string.unlock_pattern_register_email), message.text.toString())
        assertEquals(View.VISIBLE, setup.findViewById<View>(R.id.layoutInputEmail).visibility)

        setup.findViewById<EditText>(R.id.edtInputEmail).setText("me@example.com")
        setup.findViewById<View>(R.id.btnDone).performClick()
        // Done sends the email through the HTTP client, whose answer arrives on another thread;
        // waitFor runs the looper until the activity finishes.
        TestSupport.waitFor { setup.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(setup).resultCode)
    }

    @Test
    fun newPinKeepsChosenLockAndEmailStepNeedsNetworkOrSkip() {
        // A pattern lock is already chosen here.
        store(status = 1, pattern = "p")
        val setup = pinSetup()
        val keypad = setup.findViewById<View>(R.id.pinLockView)
        TestSupport.pressPin(keypad, "4321")
        TestSupport.pressPin(keypad, "4321")
        // Setting a PIN does not override a chosen pattern lock, and the pattern hash is left as
        // it was.
        assertEquals(1, security()!!.status)
        assertEquals("p", security()!!.hashPatternPassword)

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the email step treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        setup.findViewById<View>(R.id.btnDone).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(setup.getString(R.string.network_error), shadowOf(dialog).message.toString())
        // Offline, Done only shows the network_error dialog, and the setup stays open.
        assertFalse(setup.isFinishing)

        setup.findViewById<View>(R.id.btnSkip).performClick()
        // Skip needs no network and still finishes with RESULT_OK, so the caller counts the PIN as
        // set.
        assertTrue(setup.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(setup).resultCode)
    }

    /**
     * Sends the outgoing call, as the phone does, through the receivers the manifest registers;
     * returns the number the call goes on with (null: a receiver took it).
     */
    private fun dial(number: String): String? {
        // "unset" tells a final receiver that never ran apart from a null result: the final
        // receiver copies resultData, which a manifest receiver may clear.
        var result: String? = "unset"
        // The initial result data is the dialled number, so a receiver that lets the call through
        // leaves it unchanged. The final receiver runs last, after the receivers the manifest
        // registers.
        app.sendOrderedBroadcast(Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                result = resultData
            }
        }, null, Activity.RESULT_OK, number, null)
        // Ordered delivery is posted to the main looper, so without this the result would still be
        // "unset".
        idle()
        return result
    }

    @Test
    fun hidingIconAsksPermissionAndConfirmThenDiallingStillOpensHome() {
        // A lock is already set, so only the hide flow is exercised.
        store(status = 1, pattern = "p")
        val settings = settings()
        settings.findViewById<Switch>(R.id.swHideApp).performClick()
        // The switch first asks for exactly one permission, the one needed to see outgoing calls.
        assertEquals(Manifest.permission.PROCESS_OUTGOING_CALLS, shadowOf(settings).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS)
        // The grant is delivered by hand, with the request code the activity used, after the
        // permission has been granted on the shadow.
        settings.onRequestPermissionsResult(shadowOf(settings).lastRequestedPermission.requestCode,
                arrayOf(Manifest.permission.PROCESS_OUTGOING_CALLS), intArrayOf(PackageManager.PERMISSION_GRANTED))

        // Only the positive answer in the confirm dialog hides the icon.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(security()!!.isHideApp)
        assertTrue(settings.findViewById<Switch>(R.id.swHideApp).isChecked)
        // With the icon hidden, the package has no launcher entry.
        assertNull(launcher())

        // The dialled code is taken: the call's result data is cleared.
        assertNull(dial("#6969"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, started.component!!.className)
        // HomeActivity is still resolvable, so hiding removes only the launcher entry and leaves
        // the activity itself.
        assertNotNull(app.packageManager.resolveActivity(started, 0))
    }

    @Test
    fun showingIconAgainStoresFalseWithNoDialogAndCancelKeepsIconShown() {
        store(status = 1, pattern = "p", hidden = true)
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS)
        // Brings the package into the hidden state that the stored flag claims, before the screen
        // opens.
        AppManager.hideAppIcon(app)
        val settings = settings()
        val switch = settings.findViewById<Switch>(R.id.swHideApp)
        // The switch is set from the stored flag.
        assertTrue(switch.isChecked)

        switch.performClick()
        // Turning hiding off asks nothing, unlike turning it on.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(security()!!.isHideApp)
        assertFalse(switch.isChecked)
        // The launcher entry is back.
        assertNotNull(launcher())

        switch.performClick()
        // Turning hiding on again and answering negative must leave everything shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(security()!!.isHideApp)
        assertFalse(switch.isChecked)
        assertNotNull(launcher())
    }

    @Test
    fun dialerLetsOtherNumbersThroughAndOpensHomeForSecretCode() {
        // Any other number passes through unchanged, and nothing is started.
        assertEquals("123", dial("123"))
        // Nothing was started by the call.
        assertNull(shadowOf(app).nextStartedActivity)

        // Robolectric registers manifest receivers by action only, so this one is handed over directly.
        val code = Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://6969"))
        // Checks that the manifest declares DialerReceiver for this intent with its data, then
        // calls the receiver directly.
        assertEquals(DialerReceiver::class.java.name, app.packageManager.queryBroadcastReceivers(code, 0).single().activityInfo.name)
        DialerReceiver().onReceive(app, code)
        // The secret code opens HomeActivity.
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun versionRowShowsInstalledVersion() {
        val settings = settings()
        settings.findViewById<View>(R.id.btnVersionApp).performClick()
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        // The version Robolectric reports for this package.
        assertEquals("1.0", version)
        // The version row's toast contains the installed versionName.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(version!!))
    }
}
