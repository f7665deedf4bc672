/*
 * HomeWatcher calls onHomePressed for Home and onHomeLongPressed for Recents.
 */
package com.fenrilor.lockapp.callback

interface OnHomePressedListener {
    fun onHomePressed()

    fun onHomeLongPressed()
}
