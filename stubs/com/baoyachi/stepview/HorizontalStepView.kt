// Stand-in for StepView's HorizontalStepView (com.baoyachi.stepview), which no registry here serves:
// a row of steps, each its name under its state's icon, joined by lines. Written from this app's callers.
package com.baoyachi.stepview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.baoyachi.stepview.bean.StepBean

class HorizontalStepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var steps: List<StepBean> = emptyList()
    private var textSize = 14
    private var completedLineColor = Color.WHITE
    private var unCompletedLineColor = Color.GRAY
    private var completedTextColor = Color.WHITE
    private var unCompletedTextColor = Color.GRAY
    private var completeIcon: Drawable? = null
    private var defaultIcon: Drawable? = null
    private var attentionIcon: Drawable? = null
    private val iconSize = (24 * resources.displayMetrics.density).toInt()

    init {
        orientation = HORIZONTAL
    }

    fun setStepViewTexts(steps: List<StepBean>) = apply { this.steps = steps; build() }

    fun setTextSize(textSize: Int) = apply { this.textSize = textSize; build() }

    fun setStepsViewIndicatorCompletedLineColor(color: Int) = apply { completedLineColor = color; build() }

    fun setStepsViewIndicatorUnCompletedLineColor(color: Int) = apply { unCompletedLineColor = color; build() }

    fun setStepViewComplectedTextColor(color: Int) = apply { completedTextColor = color; build() }

    fun setStepViewUnComplectedTextColor(color: Int) = apply { unCompletedTextColor = color; build() }

    fun setStepsViewIndicatorCompleteIcon(icon: Drawable?) = apply { completeIcon = icon; build() }

    fun setStepsViewIndicatorDefaultIcon(icon: Drawable?) = apply { defaultIcon = icon; build() }

    fun setStepsViewIndicatorAttentionIcon(icon: Drawable?) = apply { attentionIcon = icon; build() }

    private fun build() {
        removeAllViews()
        steps.forEachIndexed { i, step ->
            if (i > 0) {
                val line = View(context)
                line.setBackgroundColor(if (steps[i - 1].state == 1) completedLineColor else unCompletedLineColor)
                addView(line, LayoutParams(0, (2 * resources.displayMetrics.density).toInt(), 1f).apply { topMargin = iconSize / 2 })
            }
            val icon = when (step.state) {
                1 -> completeIcon
                0 -> attentionIcon
                else -> defaultIcon
            }?.let { it.constantState?.newDrawable(resources) ?: it }
            icon?.setBounds(0, 0, iconSize, iconSize)
            val text = TextView(context)
            text.text = step.name
            text.gravity = Gravity.CENTER_HORIZONTAL
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
            text.setTextColor(if (step.state == 1) completedTextColor else unCompletedTextColor)
            text.setCompoundDrawables(null, icon, null, null)
            addView(text, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
    }
}
