/*
 * Settings screen that shows a banner ad, links to the lock screen settings and version info, and
 * toggles whether the app icon is hidden. The hide flag is read once from the first RSercurity
 * record in Realm and mirrored in isHideApp. Each toggle writes the new value back to that record
 * inside a transaction and asks AppManager to hide or show the icon. A toggle first goes through
 * requestPermission: if the permission is already granted it runs at once, otherwise
 * onRequestPermissionsResult runs it after the user grants it. Hiding asks for confirmation,
 * showing does not.
 */
package com.fenrilor.lockapp.ui.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.Switch

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.common.AppManager
import com.fenrilor.lockapp.common.CommonUtils
import com.fenrilor.lockapp.model.realm.RSercurity

import io.realm.Realm
import io.realm.RealmConfiguration

import org.jetbrains.anko.sdk25.coroutines.onClick

class SettingActivity : AppCompatActivity() {

    @BindView(R.id.swHideApp)
    lateinit var swHideApp: Switch

    @BindView(R.id.btnVersionApp)
    lateinit var btnVersionApp: LinearLayout

    @BindView(R.id.adView)
    lateinit var adView: AdView

    /**
     * Opened when the activity object is constructed, before onCreate; with this configuration a
     * schema change deletes the stored database instead of migrating it, so saved settings are
     * lost then.
     */
    private var realm: Realm = Realm.getInstance(RealmConfiguration.Builder()
            .deleteRealmIfMigrationNeeded()
            .build())
    /**
     * When no record exists this stays null, the switch starts unchecked, and toggling never saves
     * anything or changes the icon.
     */
    private var res: RSercurity? = null
    /**
     * requestHideOrShowApp picks the direction from this value, not from the switch's checked
     * state.
     */
    private var isHideApp: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        ButterKnife.bind(this)
        val actionBar = supportActionBar
        // The !! assumes the activity theme supplies an action bar; without one onCreate throws
        // here.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_white)
        actionBar.title = getString(R.string.settings_title)
        //load banner ads
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        val btnSetting = findViewById<LinearLayout>(R.id.btnSecurity)
        btnSetting.onClick {
            //go to lock screen settings
            startActivity(Intent(this@SettingActivity, LockScreenSettingActivity::class.java))
        }

        // findFirst returns a managed object, so later changes to its fields must happen inside a
        // write transaction.
        res = realm.where(RSercurity::class.java).findFirst()
        if (res != null) {
            isHideApp = res!!.isHideApp
        }
        //check switch hide app
        swHideApp.isChecked = isHideApp
        //hide or show app icon
        swHideApp.onClick {
            // permissionGranted becomes true here only when the permission is already granted; if
            // a system prompt is shown instead, the toggle is carried out later by
            // onRequestPermissionsResult.
            requestPermission()
            if (permissionGranted) {
                requestHideOrShowApp(res)
            }
        }
        btnVersionApp.onClick { AppManager.showVersionApp(this@SettingActivity) }
    }

    //hide or show app icon
    private fun requestHideOrShowApp(res: RSercurity?) {
        if (!isHideApp) {
            //show dialog confirm before hide
            swHideApp.isChecked = false
            CommonUtils.dialogConfirm(this, R.string.dialog_confirm,
                R.string.dialog_confirm_hide,
                 DialogInterface.OnClickListener({ dialog, which ->
                    //hide app
                    dialog.dismiss()
                    swHideApp.isChecked = true
                    if (res != null) {
                        // A managed Realm object may only be modified between beginTransaction and
                        // commitTransaction, which is why the field write sits inside it.
                        realm.beginTransaction()
                        res.isHideApp = true
                        realm.copyToRealmOrUpdate(res)
                        realm.commitTransaction()
                        isHideApp = true
                        //implement hide app
                        AppManager.hideAppIcon(this@SettingActivity)
                    }
                }))
        } else {
            //show app
            swHideApp.isChecked = false
            // For example, with isHideApp true a tap unchecks the switch, stores false, clears the
            // flag and restores the icon, with no dialog.
            if (res != null) {
                realm.beginTransaction()
                res.isHideApp = false
                realm.copyToRealmOrUpdate(res)
                realm.commitTransaction()
                isHideApp = false
                //implement show app
                AppManager.showAppIcon(this@SettingActivity)
            }
        }
    }

    /**
     * Set to true once the permission is seen as granted and never reset to false within this
     * activity instance.
     */
    private var permissionGranted: Boolean = false

    private fun requestPermission() {

        val permission_phone_state = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.PROCESS_OUTGOING_CALLS)
        val permission_outgoing_calls = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.PROCESS_OUTGOING_CALLS)

        // If either check fails, the system is asked for the permission, unless it reports that a
        // rationale should be shown; in that case no request is made and permissionGranted keeps
        // its previous value.
        if (permission_phone_state == android.content.pm.PackageManager.PERMISSION_GRANTED
                && permission_outgoing_calls == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true
        } else {
            //don't ask me message
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.PROCESS_OUTGOING_CALLS)) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.PROCESS_OUTGOING_CALLS), REQUEST_PERMISSIONS)
            }
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.PROCESS_OUTGOING_CALLS)) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.PROCESS_OUTGOING_CALLS), REQUEST_PERMISSIONS)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, and an empty result array is ignored, so the toggle is
        // not applied then.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.isNotEmpty()) {
            // On denial permissionGranted stays unchanged and nothing more happens.
            if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true
                //request hide or show app after permission
                requestHideOrShowApp(res)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Handles the back arrow set up in onCreate by closing the screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    companion object {

        /**
         * Lets onRequestPermissionsResult recognise the answer to the request made in
         * requestPermission.
         */
        private const val REQUEST_PERMISSIONS = 0x01
        private const val TAG = "SettingActivity"
    }
}
