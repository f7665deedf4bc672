// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads): no ad ever loads,
// so isLoaded stays false and show has nothing to show. Written from this app's callers.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoaded: Boolean = false

    fun loadAd(adRequest: AdRequest) {}

    fun show() {}
}
