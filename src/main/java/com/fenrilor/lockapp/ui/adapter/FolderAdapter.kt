/*
 * Shows RFolder records in a RecyclerView, as grid cells or list rows depending on isGrid when
 * each holder is created. A tap opens AlbumActivity with the folder's id and name. A long press
 * asks for confirmation, deletes that folder through the adapter's Realm, and asks the hosting
 * FolderListActivity to reload.
 */
package com.fenrilor.lockapp.ui.adapter

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.common.CommonUtils
import com.fenrilor.lockapp.model.realm.RFolder
import com.fenrilor.lockapp.ui.activity.AlbumActivity
import com.fenrilor.lockapp.ui.activity.FolderListActivity
import io.realm.Realm
import io.realm.RealmConfiguration
import java.text.SimpleDateFormat
import java.util.Locale

class FolderAdapter(
        private val mContext: Context,
        private val folderList: List<RFolder>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Opened once per adapter, with a configuration that discards stored data instead of migrating
     * when the schema no longer matches.
     */
    private var realm: Realm = Realm.getInstance(RealmConfiguration.Builder()
            .deleteRealmIfMigrationNeeded().build())
    /**
     * Read only in onCreateViewHolder, so changing it affects holders created afterwards, not ones
     * already made.
     */
    var isGrid = true

    /**
     * Built on first use, with Locale.US so month abbreviations stay English whatever the device
     * locale is.
     */
    private val formatDate: SimpleDateFormat by lazy {
        SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US)
    }

    override fun getItemCount(): Int {
        return folderList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is ignored, so the layout depends only on isGrid at creation time.
        return if (isGrid) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_folder_grid, parent, false)
            GridViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_folder, parent, false)
            ListViewHolder(itemView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val folder = folderList[position]
        if (holder is ListViewHolder) {
            holder.tvFolderName.text = folder.name
            // Without a lastModified value, the line is GONE, so it takes no space in the row.
            if (folder.lastModified != null) {
                holder.tvLastModified.visibility = View.VISIBLE
                // The final text is the localized label, a single space, and then the formatted
                // time.
                holder.tvLastModified.text = mContext.getString(R.string.last_modified)
                holder.tvLastModified.append(" ")
                holder.tvLastModified.append(formatDate.format(folder.lastModified))
            } else {
                holder.tvLastModified.visibility = View.GONE
            }
            holder.item.setOnLongClickListener {
                // Nothing is deleted until the dialog is confirmed. The query by id removes every
                // RFolder that matches, not just one.
                CommonUtils.dialogConfirm(mContext, R.string.dialog_delete_title,
                        R.string.dialog_delete_folder_desc, DialogInterface.OnClickListener({ dialog, _ ->
                    realm.executeTransaction({
                        realm.where(RFolder::class.java).equalTo("id", folder.id).findAll().deleteAllFromRealm()
                    })
                    // The cast requires the adapter's context to be a FolderListActivity,
                    // otherwise it throws. initData then reloads the list so the deleted row
                    // disappears.
                    dialog.dismiss()
                    (mContext as FolderListActivity).initData()
                }))
                // Returning true consumes the long press, so the tap listener does not also fire.
                return@setOnLongClickListener true
            }
            holder.item.setOnClickListener {
                mContext.startActivity(Intent(mContext, AlbumActivity::class.java).apply {
                    putExtra("K_FOLDER_ID", folder.id)
                    putExtra("K_FOLDER_NAME", folder.name)
                })
            }
        } else if (holder is GridViewHolder) {
            // Grid cells show only the name. Tap and long press act exactly as they do in list
            // rows.
            holder.tvFolderName.text = folder.name
            holder.item.setOnLongClickListener {
                CommonUtils.dialogConfirm(mContext, R.string.dialog_delete_title,
                        R.string.dialog_delete_folder_desc, DialogInterface.OnClickListener({ dialog, _ ->
                    realm.executeTransaction({
                        realm.where(RFolder::class.java).equalTo("id", folder.id).findAll().deleteAllFromRealm()
                    })
                    dialog.dismiss()
                    (mContext as FolderListActivity).initData()
                }))
                return@setOnLongClickListener true
            }
            holder.item.setOnClickListener {
                mContext.startActivity(Intent(mContext, AlbumActivity::class.java).apply {
                    putExtra("K_FOLDER_ID", folder.id)
                    putExtra("K_FOLDER_NAME", folder.name)
                })
            }
        }
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val item = itemView

        @BindView(R.id.tvFolderName)
        lateinit var tvFolderName: TextView
        @BindView(R.id.tvLastModified)
        lateinit var tvLastModified: TextView

        init {
            // This fills the @BindView fields from itemView, and they must not be read before this
            // init runs.
            ButterKnife.bind(this, itemView)
        }
    }

    class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val item = itemView

        @BindView(R.id.tvFolderName)
        lateinit var tvFolderName: TextView

        init {
            ButterKnife.bind(this, itemView)
        }
    }
}
