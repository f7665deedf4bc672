/*
 * Shows gallery thumbnails in a RecyclerView and keeps selection state on the same Gallery objects
 * held in galleryList. Image taps toggle one item and renumber every selected item in list order.
 * Video taps leave at most that one video selected. Each tap changes the shared list and then
 * calls notifyDataSetChanged, so every row rebinds from the changed objects.
 */
package com.fenrilor.lockapp.ui.adapter.album

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.common.CommonUtils
import com.fenrilor.lockapp.model.Gallery

import org.jetbrains.anko.sdk25.coroutines.onClick

class GalleryAdapter(context: Context, private val galleryList: List<Gallery>) : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    private val mContext: Context = context

    /**
     * Changes only on image taps; a video tap clears selections without touching it.
     */
    var selectCount = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gallery, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return galleryList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val gallery = galleryList[position]
        // Each cell is loaded as a square a third of the first ScreenSize value: 1080 gives 360,
        // so Glide crops to 360x360.
        val imageWidth = CommonUtils.ScreenSize(mContext)[0] / 3
        val options = RequestOptions()
        options.centerCrop()
        options.override(imageWidth, imageWidth)

        Glide.with(mContext)
                .load(gallery.uri)
                .apply(options)
                .into(holder.imvThumbnail)

        // A selected item always gets the border, but only type 1 shows the numbered badge.
        if (gallery.selected) {
            if(gallery.type == 1) {     // Image
                holder.tvSelectedCount.visibility = View.VISIBLE
            } else {
                holder.tvSelectedCount.visibility = View.GONE
            }
            holder.imvSelectedBorder.visibility = View.VISIBLE
            // The count comes from the renumbering done on image taps.
            holder.tvSelectedCount.text = gallery.count.toString()
        } else {
            holder.tvSelectedCount.visibility = View.GONE
            holder.imvSelectedBorder.visibility = View.GONE
        }

        if (gallery.type == 2) {
            // click event - Video
            holder.item.onClick {
                holder.tvSelectedCount.visibility = View.GONE
                // A video tap clears every selection, images included, so after the toggle this
                // video is the only selected item, or none is.
                val selected = !gallery.selected
                for (item in galleryList) {
                    item.selected = false
                }
                gallery.selected = selected
                // A full refresh is needed because other rows lost their selection too.
                notifyDataSetChanged()
            }
            holder.imvPlayVideo.visibility = View.VISIBLE
        }
        else {
            // click event - Image
            holder.item.onClick {
                gallery.selected = !gallery.selected
                if(gallery.selected)
                    selectCount += 1
                else
                    selectCount -= 1
                // number the selected items in list order
                var selectedIndex = 0
                // With items 0, 2 and 5 selected they get counts 1, 2 and 3; after 2 is
                // deselected, item 5 becomes 2.
                for (j in 0..(itemCount-1)) {
                    if (galleryList[j].selected) {
                        selectedIndex += 1
                        galleryList[j].count = selectedIndex
                    }
                }
                // Every badge may have changed number, so all rows rebind.
                notifyDataSetChanged()
            }
            holder.imvPlayVideo.visibility = View.GONE
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.imvThumbnail)
        lateinit var imvThumbnail: ImageView
        @BindView(R.id.tvSelectedCount)
        lateinit var tvSelectedCount: TextView
        @BindView(R.id.imvSelectedBorder)
        lateinit var imvSelectedBorder: ImageView
        @BindView(R.id.imvPlayVideo)
        lateinit var imvPlayVideo: ImageView
        /**
         * Holds the root view so a click listener can be attached to the whole cell.
         */
        val item: View

        init {
            // Binding must run before any of the lateinit views is read in onBindViewHolder.
            ButterKnife.bind(this, itemView)
            this.item = itemView
        }
    }
}
