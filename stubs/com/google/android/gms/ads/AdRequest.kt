// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads): holds nothing.
// Written from this app's callers.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
