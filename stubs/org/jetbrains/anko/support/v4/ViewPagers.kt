// Stand-in for Anko's ViewPager listener builder (org.jetbrains.anko.support.v4).
// Written from this app's callers.
package org.jetbrains.anko.support.v4

import android.support.v4.view.ViewPager

fun ViewPager.onPageChangeListener(init: PageChangeListener.() -> Unit) =
        addOnPageChangeListener(PageChangeListener().apply(init))

/**
 * Only page selection is forwarded; Anko's builder also accepts scroll handlers.
 */
class PageChangeListener : ViewPager.OnPageChangeListener {
    private var selected: ((Int) -> Unit)? = null

    fun onPageSelected(listener: (position: Int) -> Unit) {
        selected = listener
    }

    override fun onPageSelected(position: Int) {
        selected?.invoke(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
