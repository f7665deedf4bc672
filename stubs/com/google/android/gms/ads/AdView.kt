// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads): a plain empty view for the
// layouts; no ad is ever loaded. Written from this app's callers.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    fun loadAd(adRequest: AdRequest) {}

    /** Takes no room unless the layout gives it an exact size, as no ad ever fills it. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec))
    }
}
