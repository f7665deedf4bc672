// Stand-in for PatternLockView (com.andrognito.patternlockview), which no registry here serves:
// a 3x3 grid of dots on which a pattern is drawn by touch. Written from this app's callers.
package com.andrognito.patternlockview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import com.andrognito.patternlockview.listener.PatternLockViewListener

/**
 * This stub always draws a fixed 3x3 grid in fixed colours and reads none of its XML attributes,
 * whereas the library takes the dot count, colours and path width from attributes such as
 * dotCount.
 */
class PatternLockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** A dot of the grid; its id (row * 3 + column) is what PatternLockUtils writes. */
    class Dot(val row: Int, val column: Int) {
        val id: Int get() = row * 3 + column
    }

    private val dots = List(9) { Dot(it / 3, it % 3) }
    private val pattern = ArrayList<Dot>()
    private val listeners = ArrayList<PatternLockViewListener>()
    private var tactileFeedback = true
    private var fingerX = 0f
    private var fingerY = 0f
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private val pathPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x4C, 0xAF, 0x50)
        strokeWidth = 6 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }

    fun addPatternLockListener(listener: PatternLockViewListener) {
        listeners.add(listener)
    }

    fun setTactileFeedbackEnabled(enabled: Boolean) {
        tactileFeedback = enabled
    }

    fun clearPattern() {
        pattern.clear()
        invalidate()
        listeners.forEach { it.onCleared() }
    }

    private fun centreX(dot: Dot) = (dot.column + 0.5f) * width / 3

    private fun centreY(dot: Dot) = (dot.row + 0.5f) * height / 3

    /** Adds the dot under (x, y), if any and not yet in the pattern; true when one was added. */
    private fun hit(x: Float, y: Float): Boolean {
        val radius = minOf(width, height) / 3 * 0.35f
        val dot = dots.firstOrNull { it !in pattern && Math.hypot((x - centreX(it)).toDouble(), (y - centreY(it)).toDouble()) <= radius }
                ?: return false
        pattern.add(dot)
        if (tactileFeedback) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pattern.clear()
                listeners.forEach { it.onStarted() }
                if (hit(event.x, event.y)) listeners.forEach { it.onProgress(ArrayList(pattern)) }
            }
            MotionEvent.ACTION_MOVE -> {
                var added = false
                for (i in 0 until event.historySize) added = hit(event.getHistoricalX(i), event.getHistoricalY(i)) || added
                added = hit(event.x, event.y) || added
                if (added) listeners.forEach { it.onProgress(ArrayList(pattern)) }
            }
            MotionEvent.ACTION_UP -> {
                hit(event.x, event.y)
                if (pattern.isNotEmpty()) listeners.forEach { it.onComplete(ArrayList(pattern)) }
            }
            MotionEvent.ACTION_CANCEL -> clearPattern()
        }
        fingerX = event.x
        fingerY = event.y
        invalidate()
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
            MeasureSpec.AT_MOST -> minOf(w, MeasureSpec.getSize(heightMeasureSpec))
            else -> w
        }
        setMeasuredDimension(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        val radius = minOf(width, height) / 3 * 0.1f
        for (i in 1 until pattern.size) {
            canvas.drawLine(centreX(pattern[i - 1]), centreY(pattern[i - 1]), centreX(pattern[i]), centreY(pattern[i]), pathPaint)
        }
        if (pattern.isNotEmpty()) canvas.drawLine(centreX(pattern.last()), centreY(pattern.last()), fingerX, fingerY, pathPaint)
        for (dot in dots) canvas.drawCircle(centreX(dot), centreY(dot), radius, if (dot in pattern) pathPaint else dotPaint)
    }
}
