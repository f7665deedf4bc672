/*
 * Shows a grid of video thumbnails backed by a mutable list of VideoStore entries, one row per
 * entry. Each bind loads the entry's uri through Glide as a square crop and shows the border image
 * only for selected entries. Tapping a row asks the system to open the uri as video. A long press
 * changes the selection flags across the shared list and redraws every row.
 */
package com.fenrilor.lockapp.ui.adapter.album

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.common.CommonUtils
import com.fenrilor.lockapp.model.VideoStore

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.sdk25.coroutines.onLongClick

class AlbumVideoAdapter(context: Context, val videoStoreList: MutableList<VideoStore>) : RecyclerView.Adapter<AlbumVideoAdapter.ViewHolder>() {

    val mContext: Context = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_album_video, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return videoStoreList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val videoStore = videoStoreList[position]
        // Integer third of the first ScreenSize value, so 1080 gives a 360 by 360 thumbnail.
        val imageSize = CommonUtils.ScreenSize(mContext)[0] / 3

        val options = RequestOptions()
        options.centerCrop()
        options.override(imageSize, imageSize)
        Glide.with(mContext).load(videoStore.uri).apply(options).into(holder.imvThumbnail)

        if (videoStore.selected) {
            holder.imvSelectedBorder.visibility = View.VISIBLE
        } else {
            holder.imvSelectedBorder.visibility = View.GONE
        }

        holder.item.onClick {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(videoStore.uri))
                // Replaces the data given to the constructor and adds a video MIME type so that
                // video apps can match the intent.
                intent.setDataAndType(Uri.parse(videoStore.uri), "video/*")
                mContext.startActivity(intent)
            } catch (e: Exception) {
                CommonUtils.log(e)
                Toast.makeText(mContext, mContext.resources.getString(R.string.cannot_open_video), Toast.LENGTH_LONG).show()
            }
        }

        // Long press leaves this video as the only selected one, or deselects it if it was selected
        holder.item.onLongClick {
            // The toggled value is read before the loop because the loop also clears this entry's
            // own flag.
            val selected = !videoStore.selected
            for (item in videoStoreList) {
                item.selected = false
            }
            videoStore.selected = selected
            // Refreshes the whole list because the previously selected row can be at any position.
            notifyDataSetChanged()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.imvThumbnail)
        lateinit var imvThumbnail: ImageView

        @BindView(R.id.imvSelectedBorder)
        lateinit var imvSelectedBorder: ImageView

        init {
            // Fills the lateinit image fields as soon as the holder is built, before
            // onBindViewHolder reads them.
            ButterKnife.bind(this, itemView)
        }

        val item: View = itemView
    }
}
