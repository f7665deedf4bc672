// Stand-in for PinLockView (com.andrognito.pinlockview), which no registry here serves: a keypad of
// plain Buttons "1".."9", "0" and "DEL" (content description "delete") that builds a PIN.
// Written from this app's callers.
package com.andrognito.pinlockview

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Space

class PinLockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var pin = ""
    /**
     * Here the length starts at 4 and changes only through setPinLength, whereas the library can
     * also take it from its pinLength XML attribute.
     */
    private var pinLength = 4
    private var listener: PinLockListener? = null
    private var indicatorDots: IndicatorDots? = null

    init {
        orientation = VERTICAL
        for (keys in listOf("123", "456", "789", " 0<")) {
            val row = LinearLayout(context)
            for (key in keys) {
                val view = when (key) {
                    ' ' -> Space(context)
                    '<' -> Button(context).apply {
                        text = "DEL"
                        contentDescription = "delete"
                        setOnClickListener { delete() }
                    }
                    else -> Button(context).apply {
                        text = key.toString()
                        setOnClickListener { press(key) }
                    }
                }
                row.addView(view, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setPinLockListener(listener: PinLockListener) {
        this.listener = listener
    }

    fun attachIndicatorDots(indicatorDots: IndicatorDots) {
        this.indicatorDots = indicatorDots
        indicatorDots.setPinLength(pinLength)
        indicatorDots.updateDots(pin.length)
    }

    fun setPinLength(pinLength: Int) {
        this.pinLength = pinLength
        indicatorDots?.setPinLength(pinLength)
    }

    fun resetPinLockView() {
        pin = ""
        indicatorDots?.updateDots(0)
    }

    private fun press(digit: Char) {
        if (pin.length >= pinLength) return
        pin += digit
        indicatorDots?.updateDots(pin.length)
        listener?.onPinChange(pin.length, pin)
        if (pin.length == pinLength) listener?.onComplete(pin)
    }

    private fun delete() {
        if (pin.isEmpty()) return
        pin = pin.dropLast(1)
        indicatorDots?.updateDots(pin.length)
        listener?.onPinChange(pin.length, pin)
        if (pin.isEmpty()) listener?.onEmpty()
    }
}
