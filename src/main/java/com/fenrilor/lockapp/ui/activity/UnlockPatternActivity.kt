/*
 * Shows a pattern lock screen in one of two modes chosen by the launching intent. In the first,
 * the user draws a new pattern twice, its getMD5 value is stored in the first RSercurity Realm
 * record, and an optional email step posts to a server. In the second, a drawn pattern is checked
 * against that stored value: a match broadcasts RECEIVER_UNLOCK_APP and relaunches the target
 * package, and misses eventually send the user to the home screen. A forget-password panel posts a
 * typed email to a server, and the activity owns one Realm instance from construction until
 * onDestroy.
 */
package com.fenrilor.lockapp.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife

import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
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
import org.jetbrains.anko.textColor
import org.json.JSONObject

class UnlockPatternActivity : AppCompatActivity() {

    @BindView(R.id.tvMessage)
    lateinit var tvMessage: TextView

    @BindView(R.id.patternLockView)
    lateinit var patternLockView: PatternLockView

    @BindView(R.id.tvForgetPassword)
    lateinit var tvForgetPassword: TextView

    @BindView(R.id.layoutProgressBar)
    lateinit var layoutProgressBar: LinearLayout

    @BindView(R.id.edtEmailForgetPassword)
    lateinit var edtEmailForgetPassword: EditText

    @BindView(R.id.layoutForgetPassword)
    lateinit var layoutForgetPassword: LinearLayout

    @BindView(R.id.edtInputEmail)
    lateinit var edtInputEmail: EditText

    @BindView(R.id.btnSkip)
    lateinit var btnSkip: Button

    @BindView(R.id.btnDone)
    lateinit var btnDone: Button

    @BindView(R.id.layoutInputEmail)
    lateinit var layoutInputEmail: LinearLayout

    @BindView(R.id.stepView)
    lateinit var stepView: HorizontalStepView

    @BindView(R.id.adView)
    lateinit var adView: AdView


    /**
     * Mode read from K_UNLOCK_TYPE: 1 registers a pattern, and 2 or any other value checks one.
     * Only 2 gets the extra exits in onPause and onBackPressed, so a missing extra (0) checks
     * without them.
     */
    private var type = 0
    /**
     * When true, onBackPressed skips super, so the back key cannot dismiss the registration
     * screen.
     */
    private var isFirstRegister = false
    /**
     * Count of consecutive misses in check mode. It is reset to 0 after the third miss sends the
     * user home, so each later group of three misses does the same.
     */
    private var wrongPassword = 0

    /**
     * Opened when the activity object is built and closed in onDestroy. With
     * deleteRealmIfMigrationNeeded, Realm deletes the database instead of migrating on a schema
     * change, which also drops any stored pattern record.
     */
    private var realm = Realm.getInstance(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build())
    /**
     * During registration this holds the string of the first drawn pattern, and the empty string
     * means no first draw has happened yet. It is also sent as the password field in both server
     * requests.
     */
    var currentPassword = ""
    /**
     * Package of the app being unlocked. It stays empty when the intent lacks K_PACKAGE_NAME, and
     * checkPattern then skips the relaunch.
     */
    private var packName = ""

    companion object {
        private const val TAG = "UnlockPatternActivity"
    }

    private lateinit var pref: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unlock_pattern)
        ButterKnife.bind(this)
        // pref must be set before registerPattern reads email_register and before
        // requestPasswordChange writes it.
        pref = CommonUtils.getSharedPreferences(this)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)


        type = intent.getIntExtra("K_UNLOCK_TYPE", 0)
        isFirstRegister = intent.getBooleanExtra("first_register", false)

        if (intent.hasExtra("K_PACKAGE_NAME")) {
            packName = intent.getStringExtra("K_PACKAGE_NAME")
        }

        // Any exception thrown while setting up either mode shows the vibrate_err toast and is
        // logged, so onCreate still completes.
        try {
            when (type) {
                1 -> {
                    registerPattern()
                }
                2 -> {
                    checkPattern()
                }
                else -> {
                    checkPattern()
                }
            }

        } catch (e: Exception) {
            Toast.makeText(applicationContext, resources.getString(R.string.vibrate_err), Toast.LENGTH_LONG).show()
            CommonUtils.log(e)
        }

    }


    /**
     * Prefills the email field from email_register, marks all three steps not done, and sets a
     * listener that runs the draw and confirm sequence. Example: a first draw of "012" is stored
     * and the message asks for confirmation. A second draw of "036" shows the red warning but
     * keeps "012", so the next draw is compared with "012" again. A draw of "012" then saves the
     * hash and opens the email step.
     */
    private fun registerPattern() {
        val emailRegister = pref.getString("email_register", "")
        if (StringUtils.isNotBlank(emailRegister)) {
            edtInputEmail.setText(emailRegister)
        }

        writeStep(-1, -1, -1)
        patternLockView.addPatternLockListener(object : PatternLockViewListener {
            override fun onCleared() {
            }

            override fun onComplete(pattern: MutableList<PatternLockView.Dot>?) {
                val password = PatternLockUtils.patternToString(patternLockView, pattern)
                if (currentPassword == "") {
                    currentPassword = password
                    tvMessage.text = getString(R.string.unlock_pattern_draw_message_confirm)
                    writeStep(1, -1, -1)
                } else if (currentPassword.isNotBlank() && currentPassword != password) {
                    tvMessage.text = getString(R.string.unlock_pattern_draw_message_wrong)
                    tvMessage.textColor = ContextCompat.getColor(this@UnlockPatternActivity, android.R.color.holo_red_light)

                } else if (currentPassword.isNotBlank() && currentPassword == password) {
                    // Reuses the first existing record, so registering again overwrites its hash.
                    // Only a newly created record gets status 1.
                    var auth = realm.where(RSercurity::class.java).findFirst()
                    if (auth == null) {
                        auth = RSercurity()
                        auth.status = 1
                    }
                    // The hash is assigned inside the transaction because a record returned by a
                    // query is managed, and Realm allows changes to it only within a write
                    // transaction.
                    realm.beginTransaction()
                    auth.hashPatternPassword = CommonUtils.getMD5(password)
                    realm.copyToRealmOrUpdate(auth)
                    realm.commitTransaction()
                    Toast.makeText(this@UnlockPatternActivity, "Update unlock pattern completed!", Toast.LENGTH_LONG).show()
                    showEmailConfig()
                }
                // Runs after every completed draw, whichever branch was taken, so the grid is
                // empty for the next draw.
                patternLockView.clearPattern()
            }

            override fun onStarted() {
            }

            override fun onProgress(progressPattern: MutableList<PatternLockView.Dot>?) {
            }

        })

    }


    /**
     * Marks Register and Confirm as done and replaces the grid with the email panel. Skip returns
     * RESULT_OK without any request, while Done goes through requestPasswordChange.
     */
    private fun showEmailConfig() {
        writeStep(1, 1, -1)
        tvMessage.text = getString(R.string.unlock_pattern_register_email)
        patternLockView.visibility = View.GONE
        layoutInputEmail.visibility = View.VISIBLE

        btnSkip.setOnClickListener(View.OnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        })

        btnDone.setOnClickListener(View.OnClickListener {
            requestPasswordChange()
        })
    }

    /**
     * Saves the typed email before the network check, so it is kept even offline and prefilled on
     * the next registration. With a network it shows the progress bar and posts the request, and
     * the callback returns RESULT_OK and finishes without reading res. Without a network only a
     * dialog appears and the email panel stays open for another try.
     */
    private fun requestPasswordChange() {
        val email = edtInputEmail.text.toString()
        val params = RequestParams()
        params.put("email", email)
        params.put("password", currentPassword)
        params.put("type", "UNLOCK_PATTERN")

        val editor = pref.edit()
        editor.putString("email_register", email)
        editor.apply()
        if (CommonUtils.checkNetwork(this)) {
            layoutProgressBar.visibility = View.VISIBLE
            layoutInputEmail.visibility = View.GONE
            RequestAPI.post(this, "https://app.lockservice.example/api/appLock/register", params, null, object : RequestComplete {
                override fun onComplete(res: String?) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        } else {
            CommonUtils.simpleDialog(this, R.string.network_error)
        }
    }

    /**
     * Rebuilds the whole indicator on each call. The three arguments give the states of Register,
     * Confirm and Email in that order, and callers pass 1 for a finished step and -1 for an
     * unfinished one.
     */
    private fun writeStep(
            validateRegister: Int,
            validateConfirm: Int,
            validateEmail: Int) {
        stepView.visibility = View.VISIBLE

        val listSteps = ArrayList<StepBean>()
        val stepBean0 = StepBean("Register", validateRegister)
        val stepBean1 = StepBean("Confirm", validateConfirm)
        val stepBean2 = StepBean("Email", validateEmail)


        listSteps.add(stepBean0)
        listSteps.add(stepBean1)
        listSteps.add(stepBean2)

        stepView.setStepViewTexts(listSteps)
        stepView.setTextSize(12)

        stepView.setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(this, android.R.color.white))
        stepView.setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(this, R.color.uncompleted_text_color))

        stepView.setStepViewComplectedTextColor(ContextCompat.getColor(this, android.R.color.white))
        stepView.setStepViewUnComplectedTextColor(ContextCompat.getColor(this, R.color.uncompleted_text_color))

        stepView.setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(this, R.drawable.ic_check_circle_green_dark_24dp))//设置StepsViewIndicator CompleteIcon
        stepView.setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(this, R.drawable.default_icon))//设置StepsViewIndicator DefaultIcon
        stepView.setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(this, R.drawable.attention))//设置StepsViewIndicator AttentionIcon

    }

    /**
     * Sets a listener that compares the getMD5 value of the drawn string with hashPatternPassword
     * from the first RSercurity record. When no record exists, every draw counts as a miss.
     */
    private fun checkPattern() {
        tvForgetPassword.visibility = View.VISIBLE
        tvMessage.text = getString(R.string.unlock_pattern_draw)
        patternLockView.addPatternLockListener(object : PatternLockViewListener {
            override fun onCleared() {
            }

            override fun onComplete(pattern: MutableList<PatternLockView.Dot>?) {
                val inputValue = PatternLockUtils.patternToString(patternLockView, pattern)


                val auth = realm.where(RSercurity::class.java).findFirst()
                if (auth != null && CommonUtils.getMD5(inputValue) == auth.hashPatternPassword) {

                    // The broadcast is sent before the relaunch and finish, and it carries
                    // packName even when that is empty.
                    sendBroadcast(Intent("RECEIVER_UNLOCK_APP").apply {
                        putExtra("K_PACKAGE_NAME", packName)
                        putExtra("K_IS_UNLOCK_APP", true)

                    })

                    // Relaunch the unlocked app, except this app itself and the package installer
                    if (packName.isNotBlank()) {
                        if (packName != packageName) {
                            // The case-sensitive substring test excludes any package whose name
                            // contains packageinstaller.
                            if (packName.indexOf("packageinstaller", 0, false) < 0) {
                                val launchIntent = packageManager.getLaunchIntentForPackage(packName)
                                // getLaunchIntentForPackage returns null for a package with no
                                // launcher entry. In that case nothing starts, but the activity
                                // still finishes.
                                if (launchIntent != null) {
                                    startActivity(launchIntent)
                                }
                            }
                        }
                    }

                    finish()


                } else {
                    wrongPassword++
                    // After three wrong attempts, send the user to the home screen
                    if (wrongPassword > 2) {
                        val startMain = Intent(Intent.ACTION_MAIN)
                        startMain.addCategory(Intent.CATEGORY_HOME)
                        startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(startMain)
                        // Resetting the counter here makes the next home redirect need another
                        // three misses.
                        wrongPassword = 0

                    }

                    // The grid is cleared only on a miss, because a match finishes the activity.
                    patternLockView.clearPattern()
                }
            }

            override fun onStarted() {

            }

            override fun onProgress(progressPattern: MutableList<PatternLockView.Dot>?) {
            }
        })

        // Each tap on the link finds the panel buttons again and replaces their listeners, so
        // repeated taps do not stack handlers.
        tvForgetPassword.setOnClickListener(View.OnClickListener {
            patternLockView.visibility = View.GONE
            layoutForgetPassword.visibility = View.VISIBLE

            val btnCancel = this@UnlockPatternActivity.findViewById<Button>(R.id.btnCancel)
            btnCancel.setOnClickListener(View.OnClickListener {
                patternLockView.visibility = View.VISIBLE
                layoutForgetPassword.visibility = View.GONE
            })

            val btnRequest = this@UnlockPatternActivity.findViewById<Button>(R.id.btnRequest)
            btnRequest.setOnClickListener(View.OnClickListener {
                val emailForgetPassword = edtEmailForgetPassword.text.toString()
                android.util.Log.e(TAG, emailForgetPassword)
                val params = RequestParams()


                params.put("email", emailForgetPassword)
                params.put("password", currentPassword)
                params.put("type", "UNLOCK_PATTERN")

                layoutProgressBar.visibility = View.VISIBLE
                layoutForgetPassword.visibility = View.GONE
                // The callback restores the panel before reading the reply. errorCode 0 opens a
                // confirmation whose button sends the user home in a new, cleared task, and any
                // other code shows the server's message field in a dialog.
                RequestAPI.post(this@UnlockPatternActivity, "https://app.lockservice.example/api/appLock/forgotPassword", params, null, object : RequestComplete {
                    override fun onComplete(res: String?) {
                        layoutProgressBar.visibility = View.GONE
                        layoutForgetPassword.visibility = View.VISIBLE
                        val response = JSONObject(res)
                        if (response.getInt("errorCode") == 0) {
                            CommonUtils.dialogConfirm(this@UnlockPatternActivity, R.string.dialog_confirm, R.string.request_forget_password, DialogInterface.OnClickListener { di, i ->
                                di.dismiss()
                                val intent = Intent(Intent.ACTION_MAIN)
                                intent.addCategory(Intent.CATEGORY_HOME)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                startActivity(intent)
                            })
                        } else {
                            val msg = response.getString("message")
                            CommonUtils.simpleDialog(this@UnlockPatternActivity, msg)
                        }
                    }

                })
            })
        })

    }


    /**
     * Whenever the window loses focus, ACTION_CLOSE_SYSTEM_DIALOGS is broadcast, which asks the
     * system to close dialogs such as the notification shade that took focus, so the lock screen
     * stays in front.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (!hasFocus) {
            val closeDialog = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            sendBroadcast(closeDialog)
        }
    }


    /**
     * Only in mode 2 does leaving the screen finish it, so returning needs a new unlock. When the
     * locked package is not this app, ExitActivity.exitApplication is also called.
     */
    override fun onPause() {
        super.onPause()
        if (type == 2) {
            finish()
            if (packName != packageName) {
                ExitActivity.exitApplication(this)
            }
        }
    }


    /**
     * Closes the Realm opened in the field initializer, and no query may run on it after this.
     */
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    /**
     * Outside first registration, super finishes the activity. In mode 2 the home screen is then
     * launched as well, so back never reveals the locked app.
     */
    override fun onBackPressed() {
        if (!isFirstRegister) {
            super.onBackPressed()
        }
        if (type == 2) {
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(startMain)
        }

    }
}
