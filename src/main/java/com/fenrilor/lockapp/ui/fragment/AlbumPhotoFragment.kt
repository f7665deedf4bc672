/*
 * Shows the photos stored in Realm for one folder in a three-column grid, and lets the user add
 * photos through a gallery screen or restore selected ones. The folder id comes from the host
 * activity's intent. initData queries the RImageStore rows for that folder, copies them into a
 * plain list that the adapter shares, and shows or hides the empty label. initData runs again
 * after a reload broadcast or an OK result from the gallery or slide-show requests. The Realm
 * instance and the receiver are opened in onCreateView and released in onDestroy.
 */
package com.fenrilor.lockapp.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife

import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.common.CommonUtils
import com.fenrilor.lockapp.common.FileUtils
import com.fenrilor.lockapp.common.GalleryUtils
import com.fenrilor.lockapp.common.PermissionUtils
import com.fenrilor.lockapp.model.ImageStore
import com.fenrilor.lockapp.model.realm.RImageStore
import com.fenrilor.lockapp.ui.activity.AlbumActivity
import com.fenrilor.lockapp.ui.activity.GalleryActivity
import com.fenrilor.lockapp.ui.adapter.album.AlbumPhotoAdapter

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults

import java.io.File

import org.jetbrains.anko.sdk25.coroutines.onClick

class AlbumPhotoFragment : Fragment() {
    /**
     * Stays 0 when the intent carries no K_FOLDER_ID extra, so the query then matches rows whose
     * folderId is 0.
     */
    private var folderId: Int = 0
    private lateinit var albumPhotoAdapter: AlbumPhotoAdapter
    private lateinit var imageResults: RealmResults<RImageStore>
    /**
     * The adapter holds this same list instance. initData and restoreImage change it in place, so
     * notifyDataSetChanged is enough to refresh the grid.
     */
    private lateinit var imageList: MutableList<ImageStore>
    private lateinit var realm: Realm

    @BindView(R.id.fabGallery)
    lateinit var fabGallery: FloatingActionButton
    @BindView(R.id.tvEmpty)
    lateinit var tvEmpty: TextView
    @BindView(R.id.rvPhoto)
    lateinit var rvPhoto: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fg_album_photo, container, false)
        ButterKnife.bind(this, view)

        // Must exist before initViews passes it to the adapter.
        imageList = ArrayList()
        // With deleteRealmIfMigrationNeeded, a schema change wipes the stored image records
        // instead of migrating them.
        val realmConfig = RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build()
        realm = Realm.getInstance(realmConfig)
        folderId = activity!!.intent.getIntExtra("K_FOLDER_ID", 0)
        // Every broadcast with this action reloads the grid through initData. The matching
        // unregister is in onDestroy.
        context!!.registerReceiver(reloadReceiver, IntentFilter("RECEIVER_RELOAD_IMAGE"))
        // initViews has to run first, because initData calls notifyDataSetChanged on the lateinit
        // adapter.
        initViews()
        initData()

        return view
    }

    private fun initViews() {
        albumPhotoAdapter = AlbumPhotoAdapter(context!!, imageList)
        rvPhoto.layoutManager = GridLayoutManager(rvPhoto.context, 3)
        rvPhoto.adapter = albumPhotoAdapter
        fabGallery.onClick {
            val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // If either permission is missing, both are requested. The request goes through the
            // host activity cast to AlbumActivity, so the host must be that class.
            if (!PermissionUtils.hasPermissions(context!!, *permissions)) {
                ActivityCompat.requestPermissions(context!! as AlbumActivity, permissions, REQUEST_PERMISSION_EXTERNAL)
            } else {
                openPictureGallery()
            }
        }
    }

    private val reloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            initData()
        }

    }

    private fun initData() {
        imageResults = realm.where(RImageStore::class.java).equalTo("folderId", folderId).findAll()

        imageList.clear()
        for (item in imageResults) {
            // selected is reset to false on every reload, so any selection made in the grid is
            // cleared.
            imageList.add(ImageStore(item.id, item.uri, item.title, false, item.sourceUri, folderId, item.extension, item.isMoving, item.createdDate))
        }
        albumPhotoAdapter.notifyDataSetChanged()
        tvEmpty.visibility = if (imageList.isNotEmpty()) View.GONE else View.VISIBLE
    }

    fun restoreImage() {
        context?.apply {
            CommonUtils.dialogConfirm(this, R.string.dialog_title_restore_image, R.string.dialog_msg_restore_image, DialogInterface.OnClickListener { dialog, _ ->
                imageList.filter { it.selected }.forEach {
                    val uri = it.uri
                    val title = FileUtils.fileName(it.uri + "." + it.extension)
                    val parentPath = FileUtils.getParent(it.sourceUri)
                    if (it.isMoving) {
                        FileUtils.moveFile(uri, parentPath.absolutePath, title)
                        GalleryUtils.addImageGallery(context!!, File(it.sourceUri))
                    }
                    realm.executeTransaction {
                        realm.where(RImageStore::class.java).equalTo("uri", uri).findAll().deleteAllFromRealm()
                    }

                }
                // The list is trimmed locally instead of being queried again, so it matches the
                // rows deleted above.
                imageList.removeAll { it.selected }
                albumPhotoAdapter.notifyDataSetChanged()
                tvEmpty.visibility = if (imageList.isNotEmpty()) View.GONE else View.VISIBLE
                dialog.dismiss()
            })
        }
    }

    private fun openPictureGallery() {
        val intent = Intent(context, GalleryActivity::class.java)
        intent.putExtra("kAlbumSelected", 1)
        intent.putExtra("K_FOLDER_ID", folderId)
        startActivityForResult(intent, REQUEST_GALLERY_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // An OK result from the gallery or the slide-show request reloads from Realm. Cancelled
        // results and other request codes change nothing.
        if (requestCode == REQUEST_GALLERY_CODE && resultCode == Activity.RESULT_OK) {
            initData()
        }
        if (requestCode == REQUEST_SLIDE_SHOW && resultCode == Activity.RESULT_OK) {
            initData()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver added in onCreateView, then closes the Realm opened there.
        // After this, initData can no longer query.
        context!!.unregisterReceiver(reloadReceiver)
        realm.close()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty grantResults array does nothing. Only the first entry is checked, and it
        // belongs to READ_EXTERNAL_STORAGE, the first permission in the requested array.
        if (requestCode == REQUEST_PERMISSION_EXTERNAL && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPictureGallery()
            } else {
                Toast.makeText(context!!, "You denied read external storage permission.", Toast.LENGTH_LONG).show()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        @JvmStatic
        fun newInstance(message: String): AlbumPhotoFragment {
            val fragment = AlbumPhotoFragment()
            val bundle = Bundle(1)
            bundle.putString("FragmentExtraMessage", message)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * These request codes tell the results apart in onActivityResult and
         * onRequestPermissionsResult.
         */
        private const val REQUEST_GALLERY_CODE = 1
        private const val REQUEST_PERMISSION_EXTERNAL = 2
        private const val REQUEST_SLIDE_SHOW = 3
    }
}
