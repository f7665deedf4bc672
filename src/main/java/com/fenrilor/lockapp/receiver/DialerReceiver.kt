/*
 * Opens HomeActivity when a dialer secret-code broadcast arrives or the broadcast's phone number
 * equals LAUNCHER_NUMBER, and starts WindowChangeDetectingService after boot. The three checks in
 * onReceive are separate ifs, not else-ifs, so every broadcast is tested against each one. The
 * phone-number check runs whatever the action is.
 */
package com.fenrilor.lockapp.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import com.fenrilor.lockapp.service.WindowChangeDetectingService
import com.fenrilor.lockapp.ui.activity.HomeActivity

class DialerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "android.provider.Telephony.SECRET_CODE") {
            val i = Intent(context, HomeActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
        }

        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            var intentService = Intent(context, WindowChangeDetectingService::class.java)
            // From Android O on, a background app may not start a plain service, so the service
            // has to be started in the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intentService)
            } else {
                // Pre-O behavior.
                context.startService(intentService)
            }
        }

        // This is null when the broadcast carries no number, and the comparison below is then
        // false.
        val phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)

        if (LAUNCHER_NUMBER == phoneNumber) {
            // Set the result data to null to "consume" the broadcast.
            // This prevents the dialer app from handling this particular code.
            setResultData(null)

            // Start the launcher activity.
            val launcherIntent = Intent(context, HomeActivity::class.java)
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(launcherIntent)
        }
    }

    companion object {
        const val TAG = "DialerReceiver:::"
        // The secret Dialer-Code.
        const val LAUNCHER_NUMBER = "#6969"
    }

}
