/*
 * Shows the device's images or videos in a three-column grid and, once the user confirms, copies
 * or moves the selected files into the app folder, saving a Realm record for each one. The
 * "kAlbumSelected" extra chooses the media: 2 means videos and any other value means images.
 * onCreate opens the Realm and reads the extras before initViews fills galleryList. That list is
 * handed to GalleryAdapter, and transferFile later reads each entry's selected flag. The Realm
 * stays open until onDestroy, so transferFile's transactions must run between those two calls.
 */
package com.fenrilor.lockapp.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.fenrilor.lockapp.common.AppManager
import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.common.CommonUtils
import com.fenrilor.lockapp.common.FileUtils
import com.fenrilor.lockapp.common.GalleryUtils
import com.fenrilor.lockapp.model.Gallery
import com.fenrilor.lockapp.model.realm.RImageStore
import com.fenrilor.lockapp.model.realm.RVideoStore
import com.fenrilor.lockapp.ui.adapter.album.GalleryAdapter

import io.realm.Realm
import io.realm.RealmConfiguration

import java.util.Date

class GalleryActivity : AppCompatActivity() {

    /**
     * Folder the new records belong to, taken from "K_FOLDER_ID"; it defaults to 0 when the extra
     * is missing.
     */
    var folderId = 0
    /**
     * initViews handles 1 as images, 2 as videos and any other value as images; transferFile
     * treats every value except 2 as images.
     */
    private var type = 0

    private lateinit var galleryList: MutableList<Gallery>

    private var galleryAdapter: GalleryAdapter? = null

    lateinit var realm: Realm

    @BindView(R.id.tvEmpty)
    lateinit var tvEmpty: TextView

    @BindView(R.id.rvPhoto)
    lateinit var rvPhoto: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        ButterKnife.bind(this)
        galleryList = ArrayList()
        // With deleteRealmIfMigrationNeeded, a schema change wipes the stored records instead of
        // throwing a migration error.
        realm = Realm.getInstance(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build())
        type = intent.getIntExtra("kAlbumSelected", 0)
        folderId = intent.getIntExtra("K_FOLDER_ID", 0)
        initViews()
    }

    private fun initViews() {
        // The !! throws if the activity's theme supplies no action bar.
        val supportActionBar = supportActionBar!!
        supportActionBar.setDisplayHomeAsUpEnabled(true)
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_back_white)
        supportActionBar.title = getString(R.string.album_title)
        // Clearing first keeps a repeated call from adding the same media twice.
        galleryList.clear()
        when (type) {
            1 -> {
                val myImageList = GalleryUtils.getAllShownImagesPath(this)
                for (imgUri in myImageList) {
                    // Each entry starts unselected; the third argument matches the type value 1
                    // used for images.
                    galleryList.add(Gallery(imgUri, false, 1, 0))
                }
            }
            2 -> {
                val myVideoList = GalleryUtils.getAllMediaVideo(this)
                for (imgUri in myVideoList) {
                    galleryList.add(Gallery(imgUri, false, 2, 0))
                }
            }
            else -> {
                val myImageList = GalleryUtils.getAllShownImagesPath(this)
                for (imgUri in myImageList) {
                    galleryList.add(Gallery(imgUri, false, 1, 0))
                }
            }
        }
        galleryAdapter = GalleryAdapter(this, galleryList)
        rvPhoto.layoutManager = GridLayoutManager(rvPhoto.context, 3)
        rvPhoto.adapter = galleryAdapter
        // The empty message shows only when the device query found no media of the chosen kind.
        tvEmpty.visibility = if (galleryList.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.gallery, menu)
        val check = menu.findItem(R.id.itemCheckAction)
        check.icon = ContextCompat.getDrawable(this, R.drawable.ic_check_white_48)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
            // The first listener moves the files (transferFile(true)) and the second copies them
            // (transferFile(false)).
            R.id.itemCheckAction -> CommonUtils.dialogConfirm(
                this,
                R.string.dialog_confirm,
                R.string.dialog_confirm_move_file,
                DialogInterface.OnClickListener { _, _ ->
                    transferFile(true)
                },
                DialogInterface.OnClickListener { _, _ ->
                    transferFile(false)
                })
            else -> return super.onOptionsItemSelected(item)
        }
        // Both the home and check actions are reported as handled.
        return true
    }

    /**
     * For every selected entry, writes the file into the app folder under its name without the
     * extension and records it as an RImageStore or RVideoStore. isRemove also deletes the source
     * from the device's media store.
     */
    fun transferFile(isRemove: Boolean) {
        val appFolder = AppManager.getAppFolder()
        if (type != 2) {
            for (gallery in galleryList) {
                if (gallery.selected) {
                    val fileName = FileUtils.fileName(gallery.uri)
                    // Only the last dot splits: "IMG_01.jpg" gives name "IMG_01" and extension
                    // "jpg", "IMG.01.jpg" gives "IMG.01" and "jpg"; "clip" with no dot gives
                    // "clip" for both.
                    val nameParts = fileName.split(Regex("\\.(?=[^.]*$)"))
                    val name = nameParts[0]
                    // With no dot there is no second part, so the whole name is stored as the
                    // extension too.
                    val extension = if (nameParts.size > 1) nameParts[1] else name
                    if (isRemove) {
                        // The target path lacks the extension, which is kept separately in the
                        // record.
                        FileUtils.moveFile(gallery.uri, appFolder.absolutePath, name)
                        GalleryUtils.deleteImage(this, gallery.uri)
                    } else {
                        FileUtils.copyFile(gallery.uri, appFolder.absolutePath, name)
                    }
                    val pathSrc = gallery.uri
                    // Each file gets its own transaction, so records already saved stay saved if a
                    // later one fails.
                    realm.executeTransaction {
                        // For "IMG_01.jpg" in app folder "/x", both stored paths are "/x/IMG_01",
                        // and the original URI is kept as pathSrc.
                        val urlImage = "${appFolder.absolutePath}/$name"
                        val rImageStore = RImageStore(
                            urlImage,
                            urlImage,
                            "",
                            pathSrc,
                            Date(),
                            folderId,
                            extension
                        )
                        rImageStore.isMoving = isRemove
                        realm.insertOrUpdate(rImageStore)
                    }
                    setResult(Activity.RESULT_OK, Intent())
                    // finish only schedules the close, so the loop still handles the remaining
                    // selected entries, and each of them sets RESULT_OK again.
                    finish()
                }
            }
            // If nothing was selected, no result is set, so the caller receives the default
            // RESULT_CANCELED.
            finish()
        } else {
            // The video branch follows the same steps but deletes from the video store and writes
            // RVideoStore records.
            for (gallery in galleryList) {
                if (gallery.selected) {
                    val fileName = FileUtils.fileName(gallery.uri)
                    val nameParts = fileName.split(Regex("\\.(?=[^.]*$)"))
                    val name = nameParts[0]
                    val extension = if (nameParts.size > 1) nameParts[1] else name
                    val pathSrc = gallery.uri
                    if (isRemove) {
                        FileUtils.moveFile(gallery.uri, appFolder.absolutePath, name)
                        GalleryUtils.deleteVideo(this, gallery.uri)
                    } else {
                        FileUtils.copyFile(gallery.uri, appFolder.absolutePath, name)
                    }
                    realm.executeTransaction {
                        val urlImage = "${appFolder.absolutePath}/$name"
                        val rVideoStore = RVideoStore(
                            urlImage,
                            urlImage,
                            "",
                            pathSrc,
                            Date(),
                            folderId,
                            extension
                        )
                        rVideoStore.isMoving = isRemove
                        realm.insertOrUpdate(rVideoStore)
                    }
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
            }
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closing here pairs with the getInstance call in onCreate.
        realm.close()
    }

}
