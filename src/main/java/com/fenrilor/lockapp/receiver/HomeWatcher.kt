/*
 * Turns the system-dialog-close broadcast into Home and Recents callbacks for one listener. The
 * receiver is registered only between startWatch and stopWatch.
 */
package com.fenrilor.lockapp.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.fenrilor.lockapp.callback.OnHomePressedListener

/**
 * Tells its listener when Home (reason "homekey") or Recents (reason "recentapps") closes the
 * system dialogs, between startWatch and stopWatch.
 */
class HomeWatcher(private val mContext: Context) {

    /**
     * While no listener is set, matching broadcasts are dropped.
     */
    private var mListener: OnHomePressedListener? = null

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other reason, or a missing one, is ignored.
            when (intent.getStringExtra("reason")) {
                "homekey" -> mListener?.onHomePressed()
                "recentapps" -> mListener?.onHomeLongPressed()
            }
        }
    }

    fun setOnHomePressedListener(listener: OnHomePressedListener) {
        mListener = listener
    }

    fun startWatch() {
        // Each startWatch must be followed by exactly one stopWatch on the same context.
        mContext.registerReceiver(mReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    fun stopWatch() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // stopWatch must not run twice or before startWatch.
        mContext.unregisterReceiver(mReceiver)
    }
}
