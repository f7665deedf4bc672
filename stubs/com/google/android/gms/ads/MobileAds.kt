// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads): there is no ad service
// to start. Written from this app's callers.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {}
}
