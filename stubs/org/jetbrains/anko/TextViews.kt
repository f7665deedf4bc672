// Stand-in for Anko's textColor property (org.jetbrains.anko). Written from this app's callers.
package org.jetbrains.anko

import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
