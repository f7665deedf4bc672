// Stand-in for PinLockView's IndicatorDots (com.andrognito.pinlockview), which no registry here
// serves: a row of dots, one filled for each digit entered. Written from this app's callers.
package com.andrognito.pinlockview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class IndicatorDots @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var pinLength = 4
    private var filled = 0
    private val cell = 24 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x4C, 0xAF, 0x50)
        strokeWidth = 2 * resources.displayMetrics.density
    }

    fun setPinLength(pinLength: Int) {
        this.pinLength = pinLength
        requestLayout()
        invalidate()
    }

    /** Called by PinLockView with the number of digits entered. */
    internal fun updateDots(count: Int) {
        filled = count
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize((cell * pinLength).toInt(), widthMeasureSpec), resolveSize(cell.toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val left = (width - cell * pinLength) / 2
        for (i in 0 until pinLength) {
            paint.style = if (i < filled) Paint.Style.FILL else Paint.Style.STROKE
            canvas.drawCircle(left + cell * (i + 0.5f), height / 2f, cell / 4, paint)
        }
    }
}
