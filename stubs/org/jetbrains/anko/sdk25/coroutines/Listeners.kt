// Stand-in for Anko's click listeners (org.jetbrains.anko.sdk25.coroutines): the handler runs at
// once on the main thread, where Android delivers clicks. Written from this app's callers.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { handler(it) }

/** Consumes the long press, so no click follows it. */
fun View.onLongClick(handler: (v: View?) -> Unit) = setOnLongClickListener { handler(it); true }
