/*
 * Builds pager pages from a list of image strings, inflating one view per position and loading its
 * image with Glide. The inflated view itself is returned as the page key. That is why
 * isViewFromObject compares the view with the key and destroyItem casts the key back to a View to
 * remove it. Page state is not saved or restored.
 */
package com.fenrilor.lockapp.ui.adapter.album

import android.content.Context
import android.os.Parcelable
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.fenrilor.lockapp.R

class SliderShowAdapter(context: Context, private val imageList: List<String>) : PagerAdapter() {
    private val mContext: Context = context
    private var mLayoutInflater: LayoutInflater

    init {
        this.mLayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return imageList.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = mLayoutInflater.inflate(R.layout.item_image_viewer, container, false)
        val imageView = view.findViewById<ImageView>(R.id.imvImage)
        // Tagging the page with its position lets a caller find the page for a position.
        view.tag = position
        Glide.with(mContext)
                .load(imageList[position])
                .into(imageView)
        // Inserting at index 0 places each new page first among the container's children.
        container.addView(view, 0)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }

    /**
     * Returning null means the pager keeps no adapter state across recreation.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    companion object {
        private const val TAG = "SliderShowAdapter"
    }
}
