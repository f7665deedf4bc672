/*
 * Shows the videos stored in a Realm database for one album folder in a three-column grid, lets
 * the user add more through the gallery screen, and restores selected videos. The folder id comes
 * from the host activity's intent. onCreateView opens Realm, builds the views and loads the data.
 * A successful gallery result reloads the list, restoreVideo deletes records and may move files
 * back, and onDestroyView closes Realm. The adapter holds the same videoList instance, so every
 * change to the list is followed by notifyDataSetChanged.
 */
package com.fenrilor.lockapp.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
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
import com.fenrilor.lockapp.model.VideoStore
import com.fenrilor.lockapp.model.realm.RVideoStore
import com.fenrilor.lockapp.ui.activity.AlbumActivity
import com.fenrilor.lockapp.ui.activity.GalleryActivity
import com.fenrilor.lockapp.ui.adapter.album.AlbumVideoAdapter

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults

import java.io.File

import org.jetbrains.anko.sdk25.coroutines.onClick

class AlbumVideoFragment : Fragment() {

    @BindView(R.id.tvEmpty)
    lateinit var tvEmpty: TextView

    @BindView(R.id.rvVideo)
    lateinit var rvVideo: RecyclerView

    @BindView(R.id.fabGallery)
    lateinit var fabGallery: FloatingActionButton

    /**
     * The adapter is given this exact instance, so initData clears and refills it rather than
     * assigning a new list.
     */
    private lateinit var videoList: MutableList<VideoStore>
    lateinit var albumVideoAdapter: AlbumVideoAdapter
    private lateinit var realm: Realm

    private var folderId: Int = 0
    private lateinit var videoResults: RealmResults<RVideoStore>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fg_album_video, container, false)
        ButterKnife.bind(this, view)

        videoList = ArrayList<VideoStore>()
        // With this configuration, a schema mismatch deletes and recreates the Realm file, losing
        // its stored records; the instance stays open until onDestroyView.
        realm = Realm.getInstance(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build())
        // Falls back to folder 0 when the intent has no "K_FOLDER_ID" extra.
        folderId = activity!!.intent.getIntExtra("K_FOLDER_ID", 0)
        // Order matters: initData calls albumVideoAdapter.notifyDataSetChanged, which throws if
        // initViews has not yet set the lateinit adapter.
        initViews()
        initData()
        return view
    }

    private fun initViews() {
        albumVideoAdapter = AlbumVideoAdapter(context!!, videoList)
        rvVideo.layoutManager = GridLayoutManager(rvVideo.context, 3)
        rvVideo.adapter = albumVideoAdapter

        fabGallery.onClick {
            val permissions = arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (!PermissionUtils.hasPermissions(context!!, *permissions)) {
                // The cast fails with ClassCastException unless the host context is an
                // AlbumActivity.
                ActivityCompat.requestPermissions(context!! as AlbumActivity, permissions, REQUEST_PERMISSION_EXTERNAL)
            } else {
                openVideoGallery()
            }
        }
    }

    private fun initData() {
        // Only records whose folderId matches this fragment's folder are loaded; each becomes a
        // VideoStore with selected set to false, so a reload clears any selection.
        videoResults = realm.where(RVideoStore::class.java).equalTo("folderId", folderId).findAll()
        videoList.clear()
        for (i in videoResults.indices) {
            val rvideoStore = videoResults[i]
            val videoStore = VideoStore(rvideoStore.id, rvideoStore.uri,
                    rvideoStore.title, false, rvideoStore.sourceUri,
                    rvideoStore.extension, rvideoStore.isMoving, rvideoStore.createdDate)
            videoList.add(videoStore)
        }

        albumVideoAdapter.notifyDataSetChanged()
        tvEmpty.visibility = if (videoList.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openVideoGallery() {
        val intent = Intent(context, GalleryActivity::class.java)
        // 2 selects the video album in the gallery
        intent.putExtra("kAlbumSelected", 2)
        // The folder id is forwarded so the gallery screen gets the same folder this fragment
        // shows.
        intent.putExtra("K_FOLDER_ID", folderId)
        startActivityForResult(intent, REQUEST_GALLERY_CODE)
    }

    /**
     * Does nothing when the fragment is detached; otherwise it acts only once the user confirms
     * the dialog, and only on videos whose selected flag is set.
     */
    fun restoreVideo() {
        if (context != null) {
            CommonUtils.dialogConfirm(context!!, R.string.dialog_title_restore_video, R.string.dialog_msg_restore_video,
                    DialogInterface.OnClickListener { dialog, _ ->
                        val videoStoreList = videoList.filter { it.selected }
                        for (video in videoStoreList) {
                            val uri = video.uri
                            // For example, uri "/a/clip" and extension "mp4" pass "/a/clip.mp4" to
                            // FileUtils.fileName.
                            val name = FileUtils.fileName(video.uri + "." + video.extension)
                            // Runs before the isMoving check, so every selected video needs a
                            // sourceUri inside a folder or this throws.
                            val folder = FileUtils.getParent(video.sourceUri)
                            // Only videos flagged isMoving have their file moved back beside
                            // sourceUri and re-added to the media gallery; the record is deleted
                            // either way.
                            if (video.isMoving) {
                                FileUtils.moveFile(video.uri, folder.absolutePath, name)
                                GalleryUtils.addVideoGallery(context!!, File(video.sourceUri))
                            }

                            // Each video gets its own transaction, and the query matches on uri
                            // alone, so matching records in any folder are removed.
                            realm.executeTransaction { realm.where(RVideoStore::class.java).equalTo("uri", uri).findAll().deleteAllFromRealm() }
                        }

                        // Uses the same selected flag as the filter above, so exactly the
                        // processed videos leave the list.
                        videoList.removeAll { it.selected }
                        albumVideoAdapter.notifyDataSetChanged()
                        tvEmpty.visibility = if (videoList.isEmpty()) View.VISIBLE else View.GONE

                        dialog.dismiss()
                    })
        }
    }

    companion object {

        /**
         * Separate request codes let onActivityResult and onRequestPermissionsResult tell gallery
         * returns from permission answers.
         */
        private const val REQUEST_GALLERY_CODE = 1
        private const val REQUEST_PERMISSION_EXTERNAL = 2

        @JvmStatic
        fun newInstance(message: String): AlbumVideoFragment {
            val fragment = AlbumVideoFragment()
            val bundle = Bundle(1)
            bundle.putString("FragmentExtraMessage", message)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the Realm.getInstance call in onCreateView; each new view opens a fresh
        // instance.
        realm.close()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed gallery return leaves the list untouched.
        if (requestCode == REQUEST_GALLERY_CODE && resultCode == Activity.RESULT_OK) {
            initData()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_PERMISSION_EXTERNAL -> {
                // An empty result array, as when the request is interrupted, does nothing; only
                // the first permission, read storage, decides the outcome.
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openVideoGallery()
                    } else {
                        Toast.makeText(context!!, "You denied read external storage permission.", Toast.LENGTH_LONG).show()
                    }
                }
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
