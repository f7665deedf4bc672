/*
 * Supplies a FragmentPagerAdapter with a fixed list of fragments, returning them by position and
 * naming the tabs from string resources.
 */
package com.fenrilor.lockapp.ui.adapter.album

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.fenrilor.lockapp.R

class AlbumTabAdapter(private val context: Context, fragmentManager: FragmentManager, private val fragmentList: List<Fragment>)
    : FragmentPagerAdapter(fragmentManager) {


    override fun getCount(): Int {

        return fragmentList.size

    }

    override fun getItem(position: Int): Fragment {

        return fragmentList[position]

    }

    override fun getPageTitle(position: Int): CharSequence? {

        var title: CharSequence

        // Titles depend only on position and not on fragmentList. Position 0 is the photo tab, 1
        // is the video tab, and any other index falls back to the photo title, so the list order
        // must match this mapping.
        when (position) {

            0 -> title = context.getString(R.string.album_tab_photo)
            1 -> title = context.getString(R.string.album_tab_video)
            else -> title = context.getString(R.string.album_tab_photo)

        }

        return title
    }
}
