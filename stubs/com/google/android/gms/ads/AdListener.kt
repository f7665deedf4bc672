// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): never called, as no ad
// ever loads. Written from this app's callers.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdClosed() {}
}
