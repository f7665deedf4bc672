/*
 * Tests the vault under Robolectric. MediaProvider plays the device's MediaStore in an in-memory
 * SQLite database, registered afresh before each test, and the Realm store is emptied. Helpers
 * seed folders, vault photos and DCIM media; each test then drives FolderListActivity,
 * AlbumActivity with its photo and video tab fragments, GalleryActivity and SlideShowActivity.
 * Screens are built from the intents the previous screen started, and results are fed back with
 * receiveResult. Lists are only bound once rows() lays them out, so each check of row content
 * calls rows() again after a change. Asserts check the files in DCIM and in the vault folder, the
 * MediaStore rows and the RImageStore and RVideoStore records.
 */
package com.fenrilor.lockapp.vault

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.database.sqlite.SQLiteDatabase
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns.DATA
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.Transformation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.TestSupport
import com.fenrilor.lockapp.common.AppManager
import com.fenrilor.lockapp.model.realm.*
import com.fenrilor.lockapp.ui.activity.*
import com.fenrilor.lockapp.ui.fragment.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The device's MediaStore for these tests: its images and video tables, kept in SQLite. */
class MediaProvider : ContentProvider() {
    /**
     * The in-memory database lives as long as this provider instance; setUp registers a new
     * instance per test, so the tables start empty.
     */
    private val db = SQLiteDatabase.create(null)
    private fun table(uri: Uri) = uri.pathSegments[1].also {
        db.execSQL("CREATE TABLE IF NOT EXISTS $it (_id INTEGER PRIMARY KEY, _data, mime_type, title, _display_name)")
    }
    override fun onCreate() = true
    /**
     * Group-by and having are not supported; selection, arguments and sort order pass straight to
     * SQLite.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = db.query(table(uri), p, s, a, null, null, o)
    /**
     * Appends the new row id to the table URI; SQLite's insert gives -1 when the row fails.
     */
    override fun insert(uri: Uri, v: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert(table(uri), null, v))
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = db.delete(table(uri), s, a)
    /**
     * Updates change nothing and report 0 rows.
     */
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null
}

/** The vault, from the folder list to the gallery import, the slide show and restore. */
@RunWith(RobolectricTestRunner::class)
class VaultTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Taken once per test instance from the TestSupport getter.
     */
    private val realm = TestSupport.realm
    private val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    private val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    private val perms = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    /**
     * Lazy, so the folder is created under Robolectric's external storage only when a test first
     * uses it.
     */
    private val dcim by lazy { File(Environment.getExternalStorageDirectory(), "DCIM").apply { mkdirs() } }
    /**
     * The folder the app moves or copies vault files into; the vault file names are checked
     * against its listing.
     */
    private val vault by lazy { AppManager.getAppFolder() }

    @Before
    fun setUp() {
        TestSupport.resetRealm()
        // Registers MediaProvider under MediaStore.AUTHORITY, so the app's content resolver calls
        // and mediaPaths reach it.
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
    }

    /** Lays the list out and gives its rows, bound to the adapter's current data. */
    private fun rows(rv: RecyclerView): List<View> {
        // An exact 1920-pixel square makes RecyclerView bind and attach rows for the adapter's
        // current data. Only rows that fit in that space are returned.
        val size = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        rv.measure(size, size)
        rv.layout(0, 0, 1920, 1920)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun answer(which: Int) {
        // Clicks a button on the newest AlertDialog and runs the looper, so work posted by the
        // click has finished when the test asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Built through setup(), so fragments and menus exist before the test touches them.
     */
    private inline fun <reified T : Activity> start(intent: Intent? = null) = Robolectric.buildActivity(T::class.java, intent).setup().get()

    /**
     * A hidden view reads as "", so an unselected gallery row's counter compares as "".
     */
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    /** A file in DCIM with its MediaStore row. */
    private fun media(table: Uri, name: String) = File(dcim, name).apply {
        // The file's content is its name, which lets a restored file be checked by its text.
        writeText(name)
        app.contentResolver.insert(table, ContentValues().apply { put(DATA, path) })
    }

    /**
     * Reads every row's DATA path in the order the cursor gives; it is empty when the table has no
     * rows.
     */
    private fun mediaPaths(table: Uri) = app.contentResolver.query(table, arrayOf(DATA), null, null, null)!!
            .use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    /** A photo already in the vault's folder 1, moved there from DCIM unless [copied]. */
    private fun vaultImage(name: String, copied: Boolean = false) = File(vault, name).apply {
        // The vault file holds its name and has no extension. The record stores extension "jpg",
        // folder 1 and a source path of DCIM/name.jpg; restoring writes to that source path.
        writeText(name)
        // A copied photo keeps its original in DCIM, and its record has isMoving false.
        if (copied) File(dcim, "$name.jpg").writeText(name)
        realm.insertOrUpdate(RImageStore(path, path, "", "${dcim.path}/$name.jpg", Date(), 1, "jpg").apply { isMoving = !copied })
    }

    /**
     * Folder 1, named Trips, is the folder that vaultImage and the video records use.
     */
    private fun album() = start<AlbumActivity>(Intent().putExtra("K_FOLDER_ID", 1).putExtra("K_FOLDER_NAME", "Trips"))

    /**
     * single() also fails if the tab's fragment was added twice.
     */
    private fun photoTab(a: AlbumActivity) = a.supportFragmentManager.fragments.filterIsInstance<AlbumPhotoFragment>().single()
    private fun videoTab(a: AlbumActivity) = a.supportFragmentManager.fragments.filterIsInstance<AlbumVideoFragment>().single()

    /** Opens the gallery that the album asked for, as Android would. */
    private fun gallery(a: AlbumActivity, type: Int): Pair<Intent, GalleryActivity> {
        // The album starts the gallery for a result; kAlbumSelected is 1 for photos and 2 for
        // videos in these tests.
        val intent = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(type, intent.getIntExtra("kAlbumSelected", 0))
        // The intent is returned as well, so the test can send the gallery's result back to the
        // album.
        return intent to start<GalleryActivity>(intent)
    }

    // Job 1
    @Test
    fun foldersAreCreatedListedDeletedAndOpened() {
        // Creation times are 1, 2 and 5 seconds, and every last-modified time is zero.
        listOf(1, 2, 5).forEach { n ->
            realm.insertOrUpdate(RFolder().apply { id = n; name = "f$n"; createdDate = Date(n * 1000L); lastModified = Date(0) })
        }
        val a = start<FolderListActivity>()
        a.fabCreateFolder.performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.edtFolderName).setText("Trips")
        d.findViewById<Button>(R.id.btnSubmit).performClick()
        // A valid name closes the dialog.
        assertFalse(d.isShowing)
        // The list shows the newest created folder first.
        assertEquals(listOf("Trips", "f5", "f2", "f1"), rows(a.rvFolder).map { text(it, R.id.tvFolderName) })
        // The new id is the highest id plus one (5 + 1 = 6), not the count plus one, which would
        // be 4.
        assertEquals(6, realm.where(RFolder::class.java).equalTo("name", "Trips").findFirst()!!.id)

        shadowOf(a).clickMenuItem(R.id.menuSortList)
        // f1, last in the list, shows its last-modified time of zero in list mode, formatted with
        // the default time zone.
        assertEquals("Last modified: " + SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US).format(Date(0)),
                text(rows(a.rvFolder)[3], R.id.tvLastModified))
        shadowOf(a).clickMenuItem(R.id.menuSortGrid)
        // Grid rows have no last-modified view at all.
        assertNull(rows(a.rvFolder)[3].findViewById(R.id.tvLastModified))

        // The long press is taken (no tap follows it), and the list drops the deleted folder.
        assertTrue(rows(a.rvFolder)[3].performLongClick())
        answer(BUTTON_POSITIVE)
        // Answering positive deletes folder 1 from the store.
        assertNull(realm.where(RFolder::class.java).equalTo("id", 1).findFirst())
        assertEquals(listOf("Trips", "f5", "f2"), rows(a.rvFolder).map { text(it, R.id.tvFolderName) })

        // The top row is Trips, id 6, so this checks the album is opened with that folder's id and
        // name.
        rows(a.rvFolder)[0].performClick()
        val open = shadowOf(a).nextStartedActivity
        assertEquals(listOf(AlbumActivity::class.java.name, 6, "Trips"),
                listOf(open.component!!.className, open.getIntExtra("K_FOLDER_ID", 0), open.getStringExtra("K_FOLDER_NAME")))
    }

    @Test
    fun blankFolderNameIsIgnoredAndTheFirstFolderGetsIdOne() {
        val a = start<FolderListActivity>()
        // With no folders, the empty message shows.
        assertEquals(View.VISIBLE, a.tvEmpty.visibility)
        a.fabCreateFolder.performClick()
        val d = ShadowDialog.getLatestDialog()
        val name = d.findViewById<EditText>(R.id.edtFolderName)
        val submit = d.findViewById<Button>(R.id.btnSubmit)
        name.setText("  ")
        submit.performClick()
        // A name of only spaces stores nothing and leaves the dialog open.
        assertTrue(d.isShowing && realm.where(RFolder::class.java).findAll().isEmpty())
        name.setText("A")
        submit.performClick()
        // With no folders, the first id is 1.
        assertEquals(1, realm.where(RFolder::class.java).findFirst()!!.id)
        assertEquals(View.GONE, a.tvEmpty.visibility)
    }

    // Job 2
    @Test
    fun albumShowsFolderNameAndPhotoThenVideoTabs() {
        vaultImage("a")
        // Photo b belongs to folder 2, so folder 1's album must not count it.
        realm.insertOrUpdate(RImageStore("b", "b", "", "s/b.jpg", Date(), 2, "jpg"))
        val a = album()
        assertEquals("Trips", a.supportActionBar!!.title)
        val tabs = a.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Photos", "Videos"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        // The photo tab holds only a, and its empty message is hidden.
        assertEquals(listOf(1, View.GONE), photoTab(a).let { listOf(it.rvPhoto.adapter!!.itemCount, it.tvEmpty.visibility) })
        // No videos are stored, so the video tab shows its empty message.
        assertEquals(listOf(0, View.VISIBLE), videoTab(a).let { listOf(it.rvVideo.adapter!!.itemCount, it.tvEmpty.visibility) })
    }

    // Job 3
    @Test
    fun photosPickedFromTheGalleryAreMovedIntoTheAlbum() {
        val (p1, p2, p3) = listOf("p1.jpg", "p2.jpg", "p3.jpg").map { media(images, it) }
        val a = album()
        photoTab(a).fabGallery.performClick()
        // The gallery button first asks for both storage permissions.
        assertEquals(perms.toList(), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*perms)
        // The grant is delivered by hand, with the request code the activity used.
        a.onRequestPermissionsResult(shadowOf(a).lastRequestedPermission.requestCode, perms, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        val (intent, g) = gallery(a, 1)
        // Rows follow MediaStore order, so row 2 is p3 and row 0 is p1.
        rows(g.rvPhoto)[2].performClick()
        rows(g.rvPhoto)[0].performClick()
        // Counters number rows in click order: p3 is 1, p1 is 2, and the unselected p2 shows "".
        assertEquals(listOf("1", "", "2"), rows(g.rvPhoto).map { text(it, R.id.tvSelectedCount) })

        shadowOf(g).clickMenuItem(R.id.itemCheckAction)
        // The positive answer moves the files.
        answer(BUTTON_POSITIVE)
        // Moved files sit in the vault under their names without the extension.
        assertEquals(setOf("p1", "p3"), vault.list()!!.toSet())
        assertFalse(p1.exists() || p3.exists())
        // Only the moved files' MediaStore rows are deleted.
        assertEquals(listOf(p2.path), mediaPaths(images))
        // The gallery finishes with RESULT_OK.
        assertTrue(g.isFinishing && shadowOf(g).resultCode == Activity.RESULT_OK)

        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, Intent())
        // The album reloads the photo tab only when the gallery's result arrives.
        assertEquals(2, photoTab(a).rvPhoto.adapter!!.itemCount)
        val stored = realm.where(RImageStore::class.java).equalTo("uri", "${vault.path}/p1").findFirst()!!
        // The record keeps the original DCIM path, the extension taken off the name, folder 1 and
        // isMoving true.
        assertEquals(listOf(p1.path, "jpg", 1, true), listOf(stored.sourceUri, stored.extension, stored.folderId, stored.isMoving))
    }

    @Test
    fun galleryRenumbersOnDeselectAndKeepsNamesWithoutExtension() {
        media(images, "x.jpg"); media(images, "clip"); media(images, "z.2.jpg")
        shadowOf(app).grantPermissions(*perms)
        val a = album()
        photoTab(a).fabGallery.performClick()
        val (_, g) = gallery(a, 1)
        (0..2).forEach { rows(g.rvPhoto)[it].performClick() }
        rows(g.rvPhoto)[0].performClick()
        // Selecting rows 0, 1 and 2 and then deselecting row 0 renumbers the rest to 1 and 2.
        assertEquals(listOf("", "1", "2"), rows(g.rvPhoto).map { text(it, R.id.tvSelectedCount) })
        // Called directly, skipping the menu and its dialog.
        g.transferFile(false)
        // A name with no dot keeps its whole name in the vault and uses that name as its
        // extension.
        assertEquals("clip", realm.where(RImageStore::class.java).equalTo("uri", "${vault.path}/clip").findFirst()!!.extension)
        // Only the last dot splits: z.2.jpg becomes z.2 with extension jpg.
        assertEquals("jpg", realm.where(RImageStore::class.java).equalTo("uri", "${vault.path}/z.2").findFirst()!!.extension)
    }

    // Job 4
    @Test
    fun oneVideoPickedFromTheGalleryIsCopiedIntoTheAlbum() {
        val (v1, v2) = listOf("v1.mp4", "v2.mp4").map { media(videos, it) }
        val a = album()
        // Switches to the video tab, whose button asks for the video gallery.
        a.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        videoTab(a).fabGallery.performClick()
        // The permission request is read back as an activity started for a result, to get its
        // request code.
        val ask = shadowOf(a).nextStartedActivityForResult
        a.onRequestPermissionsResult(ask.requestCode, perms, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        // When storage is denied, a toast shows and the gallery does not open.
        assertEquals("You denied read external storage permission.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivityForResult)
        a.onRequestPermissionsResult(ask.requestCode, perms, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        // Once granted, the same request opens the gallery with type 2.
        val (intent, g) = gallery(a, 2)
        rows(g.rvPhoto)[0].performClick()
        rows(g.rvPhoto)[1].performClick()
        // Only the last tapped video is selected: video picking holds one item.
        assertEquals(listOf(View.GONE, View.VISIBLE), rows(g.rvPhoto).map { it.findViewById<View>(R.id.imvSelectedBorder).visibility })

        shadowOf(g).clickMenuItem(R.id.itemCheckAction)
        // The negative answer copies the files instead of moving them.
        answer(BUTTON_NEGATIVE)
        assertEquals(listOf("v2"), vault.list()!!.toList())
        assertTrue(v1.exists() && v2.exists())
        // A copy leaves the originals and their MediaStore rows in place.
        assertEquals(listOf(v1.path, v2.path), mediaPaths(videos))
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, Intent())
        assertEquals(1, videoTab(a).rvVideo.adapter!!.itemCount)
        // A copied video's record has isMoving false.
        assertFalse(realm.where(RVideoStore::class.java).findFirst()!!.isMoving)
    }

    /** The angle that the image's rotation leaves it at. */
    private fun angle(image: ImageView): Double {
        // The transformation that the image's current animation gives at time 0.
        val t = Transformation().also { image.animation.getTransformation(0, it) }
        val m = FloatArray(9).also { t.matrix.getValues(it) }
        // A rotation matrix holds sin in MSKEW_Y and cos in MSCALE_X, so atan2 gives the angle: at
        // -90 degrees, sin is -1 and cos is 0, and atan2(-1, 0) is -90.
        return Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y].toDouble(), m[Matrix.MSCALE_X].toDouble()))
    }

    // Job 5
    @Test
    fun slideShowMovesRotatesSharesRestoresAndDeletes() {
        vaultImage("a"); vaultImage("b")
        val a = album()
        // Row 1 is photo b.
        rows(photoTab(a).rvPhoto)[1].performClick()
        // The slide show is built from the intent the album started.
        val s = start<SlideShowActivity>(shadowOf(a).nextStartedActivity)
        // The slide show opens at the tapped photo.
        assertEquals(1, s.pagerImageSlider.currentItem)
        // On the last photo, only "previous" shows.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(s.btnPrevious.visibility, s.btnNext.visibility))
        s.btnPrevious.performClick()
        assertEquals(0, s.pagerImageSlider.currentItem)
        // On the first photo, only "next" shows.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(s.btnPrevious.visibility, s.btnNext.visibility))

        // Each slider page is tagged with its position, so tag 0 finds photo a's page.
        val image = s.pagerImageSlider.findViewWithTag<View>(0).findViewById<ImageView>(R.id.imvImage)
        s.btnRotateLeft.performClick()
        // One left turn from the start gives -90.
        assertEquals(-90.0, angle(image), 0.01)
        s.btnRotateRight.performClick()
        s.btnRotateRight.performClick()
        // Turns add up: -90 plus two right turns of 90 gives 90.
        assertEquals(90.0, angle(image), 0.01)

        s.btnShare.performClick()
        // Share starts a chooser that wraps the send intent.
        val send = shadowOf(s).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The stream is the vault file of the current photo, a.
        assertEquals(listOf(Intent.ACTION_SEND, "${vault.path}/a"), listOf(send.action, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString()))

        s.btnUnlock.performClick()
        answer(BUTTON_POSITIVE)
        // Restoring writes a back to its recorded source path, DCIM/a.jpg, with its content.
        assertEquals("a", File(dcim, "a.jpg").readText())
        assertFalse(File(vault, "a").exists())
        // The restored file gets a MediaStore row.
        assertEquals(listOf("${dcim.path}/a.jpg"), mediaPaths(images))
        assertTrue(s.isFinishing)
        // The album's list drops the restored photo once the slide show finishes.
        assertEquals(1, photoTab(a).rvPhoto.adapter!!.itemCount)

        rows(photoTab(a).rvPhoto)[0].performClick()
        start<SlideShowActivity>(shadowOf(a).nextStartedActivity).btnDelete.performClick()
        answer(BUTTON_POSITIVE)
        // b was moved, so no DCIM copy exists; deleting removes the vault file.
        assertFalse(File(vault, "b").exists() || File(dcim, "b.jpg").exists())
        assertTrue(realm.where(RImageStore::class.java).findAll().isEmpty())
        // With no photos left, the photo tab shows its empty message.
        assertEquals(View.VISIBLE, photoTab(a).tvEmpty.visibility)
    }

    // Job 6
    @Test
    fun albumRestoresTheSelectedPhotosAndPlaysVideos() {
        // a and c are moved photos; b is copied, so its original stays in DCIM.
        vaultImage("a"); vaultImage("b", copied = true); vaultImage("c")
        realm.insertOrUpdate(RVideoStore("v", "${vault.path}/v", "", "${dcim.path}/v.mp4", Date(), 1, "mp4"))
        val a = album()
        val tab = photoTab(a)
        rows(tab.rvPhoto)[0].performLongClick()
        rows(tab.rvPhoto)[1].performLongClick()
        // Long presses add to the selection: rows 0 and 1, photos a and b, are selected.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), rows(tab.rvPhoto).map { it.findViewById<View>(R.id.imvSelectedBorder).visibility })
        shadowOf(a).clickMenuItem(R.id.menuRestore)
        answer(BUTTON_POSITIVE)
        // a goes back to DCIM with its content.
        assertEquals("a", File(dcim, "a.jpg").readText())
        // b already has its DCIM file, and only a gets a new MediaStore row.
        assertEquals(listOf("${dcim.path}/a.jpg"), mediaPaths(images))
        // Restoring removes a from the vault but leaves b's vault file.
        assertEquals(setOf("b", "c"), vault.list()!!.toSet())
        // Both restored records are removed from the store, so only c remains.
        assertEquals(listOf("${vault.path}/c"), realm.where(RImageStore::class.java).findAll().map { it.uri })
        assertEquals(1, rows(tab.rvPhoto).size)

        rows(videoTab(a).rvVideo)[0].performClick()
        val play = shadowOf(a).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "${vault.path}/v", "video/*"), listOf(play.action, play.data.toString(), play.type))
    }

    @Test
    fun videoTabRestoresItsOneSelectedVideo() {
        listOf("v", "w").forEach { n ->
            File(vault, n).writeText(n)
            // Both videos were moved into the vault.
            realm.insertOrUpdate(RVideoStore(n, "${vault.path}/$n", "", "${dcim.path}/$n.mp4", Date(), 1, "mp4").apply { isMoving = true })
        }
        val a = album()
        a.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        val rv = videoTab(a).rvVideo
        rows(rv)[0].performLongClick()
        // On the video tab, the later long press replaces the earlier one, so only w is selected.
        rows(rv)[1].performLongClick()
        shadowOf(a).clickMenuItem(R.id.menuRestore)
        answer(BUTTON_POSITIVE)
        // Only w leaves the vault.
        assertEquals(listOf("v"), vault.list()!!.toList())
        assertEquals("w", File(dcim, "w.mp4").readText())
        // w is written to DCIM/w.mp4 and gets a MediaStore row.
        assertEquals(listOf("${dcim.path}/w.mp4"), mediaPaths(videos))
        // The tab lists only the video that stays in the vault.
        assertEquals(1, rows(rv).size)
    }
}
