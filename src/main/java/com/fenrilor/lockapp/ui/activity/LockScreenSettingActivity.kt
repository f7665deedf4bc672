/*
 * Lets the user pick a pattern or a password as the lock type and records the choice in the first
 * RSercurity object in Realm, whose status is 0 for none, 1 for pattern and 2 for password. A
 * radio click switches status at once when that lock's hash is already stored; otherwise it opens
 * the matching setup screen. A successful setup result writes the request code into status,
 * because request codes 1 and 2 equal the status values. After a setup screen returns,
 * radioGroupRefresh makes the radio group match the stored status again.
 */
package com.fenrilor.lockapp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.model.realm.RSercurity
import io.realm.Realm
import io.realm.RealmConfiguration
import org.jetbrains.anko.sdk25.coroutines.onClick

class LockScreenSettingActivity : AppCompatActivity() {

    @BindView(R.id.btnUnlockPattern)
    lateinit var btnUnlockPattern : Button
    @BindView(R.id.btnUnlockPassword)
    lateinit var btnUnlockPassword : Button
    @BindView(R.id.radio_security_type)
    lateinit var radioGroup: RadioGroup
    @BindView(R.id.adMobView)
    lateinit var adView : AdView

    /**
     * Opened when the activity is constructed and closed in onDestroy;
     * deleteRealmIfMigrationNeeded means a schema change erases the stored lock data instead of
     * failing.
     */
    private var realm: Realm = Realm.getInstance(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_screen_setting)
        ButterKnife.bind(this)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back_white)
        supportActionBar!!.title = getString(R.string.lock_screen_title)

        //show ad view//
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        btnUnlockPattern.onClick { startPattern() }
        btnUnlockPassword.onClick { startPassword() }
        findViewById<RadioButton>(R.id.check1).setOnClickListener {
            val rs = realm.where(RSercurity::class.java).findFirst()
            // A pattern hash is already saved, so the pattern lock is chosen without running setup
            // again.
            if (rs != null && rs.hashPatternPassword != null) {
                realm.beginTransaction()
                rs.status = 1
                realm.copyToRealmOrUpdate(rs)
                realm.commitTransaction()
            } else if (rs ==null){
                realm.beginTransaction()
                val tmp = RSercurity()
                tmp.status = 0
                realm.copyToRealmOrUpdate(tmp)
                realm.commitTransaction()
                startPattern()
            } else {
                startPattern()
            }
        }
        // Same three cases as the pattern button, checking the password hash and writing status 2.
        findViewById<RadioButton>(R.id.check2).setOnClickListener {
            val rs = realm.where(RSercurity::class.java).findFirst()
            if (rs != null && rs.hashStringPassword != null) {
                realm.beginTransaction()
                rs.status = 2
                realm.copyToRealmOrUpdate(rs)
                realm.commitTransaction()
            } else if (rs ==null){
                realm.beginTransaction()
                val tmp = RSercurity()
                tmp.status = 0
                realm.copyToRealmOrUpdate(tmp)
                realm.commitTransaction()
                startPassword()
            } else {
                startPassword()
            }
        }
        radioGroupRefresh()
    }

    private fun startPassword(){
        var intent =  Intent(this, UnlockPasswordActivity::class.java)
        intent.putExtra("K_UNLOCK_TYPE", 1)
        // Request code 2 becomes status 2, the password lock, in onActivityResult.
        startActivityForResult(intent, 2)
    }

    private fun startPattern(){
        var intent =  Intent(this, UnlockPatternActivity::class.java)
        intent.putExtra("K_UNLOCK_TYPE", 1)
        // Request code 1 becomes status 1, the pattern lock.
        startActivityForResult(intent, 1)
    }

    /** A finished setup (request code 1 pattern, 2 password) makes its lock the chosen type. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val rs = realm.where(RSercurity::class.java).findFirst()
        if (resultCode == RESULT_OK && rs != null) {
            realm.beginTransaction()
            rs.status = requestCode
            realm.copyToRealmOrUpdate(rs)
            realm.commitTransaction()
        }
        // Runs even when setup was cancelled, so a radio button that was checked by the click goes
        // back to the stored choice.
        radioGroupRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            // The up arrow in the action bar closes the screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun radioGroupRefresh() {
        // With no record the group is left as it is, and any status other than 0, 1 or 2 also
        // changes nothing.
        val rs = realm.where(RSercurity::class.java).findFirst()
        if (rs != null) {
            when (rs.status) {
                0 -> {radioGroup.clearCheck()}
                1 -> {radioGroup.check(R.id.check1)}
                2 -> {radioGroup.check(R.id.check2)}
                else -> {}
            }
        }
    }
}
