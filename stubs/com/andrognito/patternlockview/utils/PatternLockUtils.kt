// Stand-in for PatternLockView's PatternLockUtils (com.andrognito.patternlockview.utils), which no
// registry here serves. Written from this app's callers.
package com.andrognito.patternlockview.utils

import com.andrognito.patternlockview.PatternLockView

object PatternLockUtils {
    /** The ids of the pattern's dots in the order drawn, e.g. "0125". */
    @JvmStatic
    fun patternToString(patternLockView: PatternLockView, pattern: List<PatternLockView.Dot>?): String =
            pattern.orEmpty().joinToString("") { it.id.toString() }
}
