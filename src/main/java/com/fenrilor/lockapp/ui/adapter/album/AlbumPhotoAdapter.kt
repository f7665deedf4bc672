/*
 * Shows a list of ImageStore entries in a RecyclerView as square, center-cropped thumbnails loaded
 * by Glide, with a border view shown for entries marked selected. Tapping a row opens
 * SlideShowActivity with that row's position and folder id. A long press flips the entry's
 * selected flag and redraws the list. The ImageStore objects are changed in place, so the caller's
 * list shares that selection state.
 */
package com.fenrilor.lockapp.ui.adapter.album

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import butterknife.BindView
import butterknife.ButterKnife

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.common.CommonUtils
import com.fenrilor.lockapp.model.ImageStore
import com.fenrilor.lockapp.ui.activity.SlideShowActivity

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.sdk25.coroutines.onLongClick

class AlbumPhotoAdapter(context: Context, private val imageStoreList: List<ImageStore>) :
        RecyclerView.Adapter<AlbumPhotoAdapter.ViewHolder>() {

    val mContext: Context


    init {
        this.mContext = context
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_album_photo, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return imageStoreList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val imageStore = imageStoreList[position]

        // Each thumbnail is a square whose side is a third of the first ScreenSize value, so 1080
        // gives a 360 by 360 pixel request.
        val thumbnail_width: Int = CommonUtils.ScreenSize(mContext)[0] / 3

        var options = RequestOptions()
        options.centerCrop()
        options.override(thumbnail_width, thumbnail_width)

        Log.e("AlbumPhotoAdapter", "Load image: ${imageStore.uri}")

        Glide
                .with(mContext)
                .load(imageStore.uri)
                .apply(options)
                .into(holder.imvThumbnail)

        if (imageStore.selected) {

            holder.imvSelectedBorder.visibility = View.VISIBLE

        } else {

            holder.imvSelectedBorder.visibility = View.GONE

        }

        //region set listener
        holder.item.onClick {

            val intent = Intent(mContext, SlideShowActivity::class.java)
            // The position captured here is the one at bind time. It is sent with the entry's
            // folder id under these two keys.
            intent.putExtra("K_PHOTO_POSITION", position)
            intent.putExtra("K_FOLDER_ID", imageStore.folderId)

            mContext.startActivity(intent)

        }

        holder.item.onLongClick {

            imageStore.selected = !imageStore.selected

            // Rebinding every row makes onBindViewHolder show or hide each border from the toggled
            // flag.
            notifyDataSetChanged()

        }
        //endregion
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val item: View

        @BindView(R.id.imvSelectedBorder)
        lateinit var imvSelectedBorder: ImageView

        @BindView(R.id.imvThumbnail)
        lateinit var imvThumbnail: ImageView

        init {
            // Binding has to happen before the lateinit views are read, or reading them throws.
            ButterKnife.bind(this, itemView)
            item = itemView
        }
    }
}
