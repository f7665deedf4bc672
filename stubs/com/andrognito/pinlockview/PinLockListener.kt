// Stand-in for PinLockView's listener (com.andrognito.pinlockview), which no registry here serves.
// Written from this app's callers.
package com.andrognito.pinlockview

interface PinLockListener {
    fun onComplete(pin: String)

    fun onEmpty()

    fun onPinChange(pinLength: Int, intermediatePin: String?)
}
