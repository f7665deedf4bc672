/*
 * Shows a four-digit PIN pad that either registers a new unlock PIN or checks an entered PIN
 * before opening a target app. onCreate reads the mode from the launching intent: 1 runs the
 * register-and-confirm flow, and any other value runs the check flow. Registration stores an MD5
 * of the PIN in the first RSercurity record in Realm, then offers to post an email and the PIN to
 * a register endpoint. The check flow compares against that stored hash, broadcasts the unlock and
 * launches the target package, and offers a forgot-password form that posts to another endpoint.
 * One Realm instance is opened when the activity is constructed, shared by both flows, and closed
 * in onDestroy.
 */
package com.fenrilor.lockapp.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife

import com.andrognito.pinlockview.IndicatorDots
import com.andrognito.pinlockview.PinLockListener
import com.andrognito.pinlockview.PinLockView
import com.baoyachi.stepview.HorizontalStepView
import com.baoyachi.stepview.bean.StepBean
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.loopj.android.http.RequestParams
import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.callback.RequestComplete
import com.fenrilor.lockapp.common.CommonUtils
import com.fenrilor.lockapp.model.realm.RSercurity
import com.fenrilor.lockapp.service.RequestAPI

import io.realm.Realm
import io.realm.RealmConfiguration

import org.apache.commons.lang3.StringUtils
import org.json.JSONObject

class UnlockPasswordActivity : AppCompatActivity() {
    /*Binding param*/
    @BindView(R.id.stepView)
    lateinit var stepView: HorizontalStepView
    @BindView(R.id.tvMessage)
    lateinit var tvMessage: TextView
    /*Enter email view*/
    @BindView(R.id.layoutInputEmail)
    lateinit var layoutInputEmail: LinearLayout
    @BindView(R.id.edtInputEmail)
    lateinit var edtInputEmail: EditText
    @BindView(R.id.btnSkip)
    lateinit var btnSkip: Button
    @BindView(R.id.layoutPinLockView)
    lateinit var layoutPinLockView: LinearLayout
    @BindView(R.id.pinLockView)
    lateinit var pinLockView: PinLockView
    @BindView(R.id.indicator_dots)
    lateinit var indicatorDots: IndicatorDots
    @BindView(R.id.btnDone)
    lateinit var btnDone: Button

    /**
     * Holds the first PIN typed during registration, and an empty value means none has been typed
     * yet; only registerPassword assigns it, and both requests send it as the password parameter.
     */
    var currentPassword = ""
    /*Layout progress bar*/
    @BindView(R.id.layoutProgressBar)
    lateinit var layoutProgressBar: LinearLayout

    /**
     * Mode taken from K_UNLOCK_TYPE, where 1 means register and 2 means check; in mode 2, onPause
     * and onBackPressed also close the screen or go home, and other values check without that.
     */
    private var type = 0
    /**
     * Opened when the activity object is built, before onCreate; deleteRealmIfMigrationNeeded
     * wipes the stored data, including the PIN hash, if the schema no longer matches.
     */
    private var realm = Realm.getInstance(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build())

    @BindView(R.id.edtEmailForgetPassword)
    lateinit var edtEmailForgetPassword: EditText

    @BindView(R.id.layoutForgetPassword)
    lateinit var layoutForgetPassword: LinearLayout

    @BindView(R.id.tvForgetPassword)
    lateinit var tvForgetPassword: TextView

    /**
     * Package to launch after a correct PIN; it stays empty when the intent has no K_PACKAGE_NAME
     * extra.
     */
    private var packName = ""
    @BindView(R.id.adView)
    lateinit var adView : AdView
    /**
     * Counts failed checks; the third failure sends the user to the home screen and sets the count
     * back to 0.
     */
    private var wrongPassword = 0
    private lateinit var pref : SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unlock_password)
        ButterKnife.bind(this)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        pref = CommonUtils.getSharedPreferences(this)

        // The dots must be attached to reflect typed digits, and a length of 4 makes onComplete
        // fire once four digits are entered.
        pinLockView.attachIndicatorDots(indicatorDots)
        pinLockView.setPinLength(4)
        type = intent.getIntExtra("K_UNLOCK_TYPE", 0)
        if (intent.hasExtra("K_PACKAGE_NAME"))
            packName = intent.getStringExtra("K_PACKAGE_NAME")
        // Mode 2 and every unknown value both take the check flow.
        when (type) {
            1 ->
                registerPassword()
            2 -> checkPassword()
            else -> checkPassword()
        }
    }

    /**
     * Prefills the email saved by an earlier requestPasswordChange, marks all three steps as not
     * reached, and treats the first complete PIN as the new PIN and the second as its
     * confirmation.
     */
    private fun registerPassword() {
        var emailRegister = pref.getString("email_register","")
        if (StringUtils.isNotBlank(emailRegister)){
            edtInputEmail.setText(emailRegister)
        }
        writeStep(-1, -1, -1)
        pinLockView.setPinLockListener(object : PinLockListener {
            override fun onComplete(pin: String) {
                // On a mismatch currentPassword is kept, so the next entry is again compared
                // against the first PIN rather than restarting registration.
                if (currentPassword.isEmpty()) {
                    writeStep(1, -1, -1)
                    currentPassword = pin
                    tvMessage.text = getString(R.string.unlock_pattern_draw_message_confirm)
                } else if (!(currentPassword.isBlank()) && currentPassword != pin) {
                    tvMessage.text = getString(R.string.unlock_pattern_draw_message_wrong)
                    tvMessage.setTextColor(ContextCompat.getColor(this@UnlockPasswordActivity, android.R.color.holo_red_light))
                } else if (!(currentPassword.isBlank()) && currentPassword == pin) {
                    // Reuses the existing record if there is one, so re-registering overwrites the
                    // hash; a new record starts with status 2.
                    var result = realm.where(RSercurity::class.java).findFirst()
                    if (result == null) {
                        result = RSercurity()
                        result.status = 2
                    }
                    // The transaction opens before the hash is set because a record returned by
                    // findFirst is managed, and Realm rejects changes to managed objects outside a
                    // write transaction.
                    realm.beginTransaction()
                    result.hashStringPassword = CommonUtils.getMD5(pin)
                    realm.copyToRealmOrUpdate(result)
                    realm.commitTransaction()
                    Toast.makeText(this@UnlockPasswordActivity, "Update password completed", Toast.LENGTH_LONG).show()
                    showEmailConfig()
                }
                // Runs after every branch so the pad is cleared for the next entry.
                pinLockView.resetPinLockView()
            }

            override fun onPinChange(pinLength: Int, intermediatePin: String?) {
                Log.e("passwordChange", "[$pinLength]")
            }

            override fun onEmpty() {

            }
        })
    }

    /**
     * Marks Register and Confirm as done and swaps the pad for the email form; Skip ends with
     * RESULT_OK without any request, while Done posts the email and PIN.
     */
    private fun showEmailConfig() {
        writeStep(1, 1, -1)
        tvMessage.text = getString(R.string.unlock_pattern_register_email)
        layoutPinLockView.visibility = View.GONE
        layoutInputEmail.visibility = View.VISIBLE

        btnSkip.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        btnDone.setOnClickListener {
            requestPasswordChange()
        }
    }

    /**
     * Saves the email to preferences before checking the network, so it is prefilled next time
     * even when offline; offline, only a dialog is shown and the form stays visible.
     */
    private fun requestPasswordChange() {
        val email = edtInputEmail.text.toString()
        var param = RequestParams()
        param.put("email", email)
        param.put("password", currentPassword)
        param.put("type", "UNLOCK_PASSWORD")

        var editor = pref.edit()
        editor.putString("email_register", email)
        editor.apply()

        if (CommonUtils.checkNetwork(this)) {
            layoutProgressBar.visibility = View.VISIBLE
            layoutInputEmail.visibility = View.GONE
            // Any completed response ends the activity with RESULT_OK, and the response body is
            // not read.
            RequestAPI.post(this, "https://service.example/api/appLock/register", param, null, object : RequestComplete {
                override fun onComplete(response: String?) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        } else {
            CommonUtils.simpleDialog(this, R.string.network_error)
        }
    }

    /**
     * Each argument is the state of one step, and this code passes 1 for finished steps and -1 for
     * steps not yet reached; for example, after the first PIN the call is (1, -1, -1), so only
     * Register shows as finished. The list and all styling are rebuilt on each call.
     */
    private fun writeStep(step1: Int, step2: Int, step3: Int) {
        stepView.visibility = View.VISIBLE
        val stepList = ArrayList<StepBean>()
        stepList.add(StepBean("Register", step1))
        stepList.add(StepBean("Confirm", step2))
        stepList.add(StepBean("Email", step3))
        stepView.setStepViewTexts(stepList)
        stepView.setTextSize(12)
        stepView.setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(this@UnlockPasswordActivity, android.R.color.white))
        stepView.setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(this@UnlockPasswordActivity, R.color.uncompleted_text_color))
        stepView.setStepViewComplectedTextColor(ContextCompat.getColor(this@UnlockPasswordActivity, android.R.color.white))
        stepView.setStepViewUnComplectedTextColor(ContextCompat.getColor(this@UnlockPasswordActivity, R.color.uncompleted_text_color))
        stepView.setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(this@UnlockPasswordActivity, R.drawable.ic_check_circle_green_dark_24dp))
        stepView.setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(this@UnlockPasswordActivity, R.drawable.default_icon))
        stepView.setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(this@UnlockPasswordActivity, R.drawable.attention))
    }

    /**
     * Checks each four-digit entry against the stored hash and, on a match, unlocks and opens the
     * target; it also wires the forgot-password panel.
     */
    private fun checkPassword() {
        tvForgetPassword.visibility = View.VISIBLE
        pinLockView.setPinLockListener(object : PinLockListener {
            override fun onComplete(pin: String) {
                var auth = realm.where(RSercurity::class.java).findFirst()
                // The entry is hashed with the same getMD5 used at registration; with no stored
                // record, every PIN is rejected.
                if (auth != null && CommonUtils.getMD5(pin) == auth.hashStringPassword) {
                    // The RECEIVER_UNLOCK_APP broadcast carries packName even when it is empty.
                    sendBroadcast(Intent("RECEIVER_UNLOCK_APP").putExtra("K_PACKAGE_NAME", packName))
                    // Skips launching when packName is blank, is this app, or contains
                    // "packageinstaller"; getLaunchIntentForPackage returns null for a package
                    // with no launcher activity, hence the null check.
                    if (!packName.isBlank() && packName != packageName && !(packName.indexOf("packageinstaller") >= 0)) {
                        val intent = packageManager.getLaunchIntentForPackage(packName)
                        if (intent != null) startActivity(intent)
                    }
                    finish()
                } else {
                    wrongPassword++
                    if (wrongPassword > 2) {
                        val startMain = Intent(Intent.ACTION_MAIN)
                        startMain.addCategory(Intent.CATEGORY_HOME)
                        startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(startMain)
                        wrongPassword = 0
                    }
                    pinLockView.resetPinLockView()
                }
            }

            override fun onPinChange(pinLength: Int, intermediatePin: String?) {
                Log.e("passwordChange", "[$pinLength]")
            }

            override fun onEmpty() {

            }
        })
        // Each tap on the link sets the Cancel and Request listeners again, replacing the earlier
        // ones.
        tvForgetPassword.setOnClickListener {
            layoutPinLockView.visibility = View.GONE
            layoutForgetPassword.visibility = View.VISIBLE
            findViewById<Button>(R.id.btnCancel).setOnClickListener {
                layoutPinLockView.visibility = View.VISIBLE
                layoutForgetPassword.visibility = View.GONE
            }
            findViewById<Button>(R.id.btnRequest).setOnClickListener {
                val email = edtEmailForgetPassword.text.toString()
                var param = RequestParams()
                param.put("email", email)
                param.put("password", currentPassword)
                param.put("type", "UNLOCK_PATTERN")
                layoutProgressBar.visibility = View.VISIBLE
                layoutForgetPassword.visibility = View.GONE
                RequestAPI.post(this, "https://service.example/api/appLock/forgotPassword", param, null, object : RequestComplete {
                    override fun onComplete(response: String?) {

                        // The progress bar is hidden and the form restored before parsing; the
                        // body must be JSON with an integer errorCode, where 0 means success and
                        // any other value shows its message field.
                        layoutProgressBar.visibility = View.GONE
                        layoutForgetPassword.visibility = View.VISIBLE
                        var jsonObject = JSONObject(response)
                        if (jsonObject.getInt("errorCode") == 0) {
                            // Confirming the dialog sends the user to the home screen in a new,
                            // cleared task.
                            CommonUtils.dialogConfirm(this@UnlockPasswordActivity, R.string.dialog_confirm, R.string.request_forget_password, DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                                val intent = Intent(Intent.ACTION_MAIN)
                                intent.addCategory(Intent.CATEGORY_HOME)
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                            })
                        } else {
                            val message = jsonObject.getString("message")
                            CommonUtils.simpleDialog(this@UnlockPasswordActivity, message)
                        }
                    }
                })
            }
        }
    }

    /**
     * In mode 2, any pause closes this screen, and when the target is not this app it also calls
     * ExitActivity.exitApplication.
     */
    override fun onPause() {
        super.onPause()

        if (type == 2) {
            finish()
            if (packName != packageName) {
                ExitActivity.exitApplication(this@UnlockPasswordActivity)
            }
        }
    }

    /**
     * Closes the single Realm instance opened in the field initializer; no Realm call should run
     * after this.
     */
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    /**
     * The superclass call finishes the activity, and in mode 2 the home screen is also started so
     * the user lands there rather than on the screen beneath.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (type == 2) {
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(startMain)
        }
    }
}
