/*
 * Shows the images of one folder, read from Realm, in a swipeable pager and lets the user step
 * through them, rotate the shown one, share it, delete it or move it back to its source folder.
 * onCreate loads the folder's records into imageList, gives their uris to the pager adapter, then
 * wires the button, swipe and tap handlers. currentPosition is the shared index that every action
 * reads, and both the buttons and the page-change listener keep it in step with the page shown.
 * Delete and move each remove the Realm record, broadcast a reload request and finish the screen.
 * A control bar hides three seconds after it appears and comes back on tap, and an interstitial ad
 * may show on some button taps.
 */
package com.fenrilor.lockapp.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.common.CommonUtils
import com.fenrilor.lockapp.common.FileUtils
import com.fenrilor.lockapp.common.GalleryUtils
import com.fenrilor.lockapp.model.ImageStore
import com.fenrilor.lockapp.model.realm.RImageStore
import com.fenrilor.lockapp.ui.adapter.album.SliderShowAdapter

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults

import java.io.File

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.onPageChangeListener

class SlideShowActivity : AppCompatActivity() {
    /**
     * Plain copies of the Realm records, in the same order as the pager pages, because the adapter
     * is built from imageList's uris in list order.
     */
    private lateinit var imageList: MutableList<ImageStore>
    /**
     * Live results tied to realm, so they are only valid until realm is closed in onDestroy.
     */
    private lateinit var imageResults: RealmResults<RImageStore>
    internal lateinit var realm: Realm
    private var folderId = 0
    internal var currentPosition = 0
    /**
     * Counts only previous and next taps; swipes do not add to it.
     */
    private var buttonClickCount = 0
    private lateinit var mInterstitialAd: InterstitialAd

    @BindView(R.id.pagerImageSlider)
    lateinit var pagerImageSlider: ViewPager

    @BindView(R.id.btnPrevious)
    lateinit var btnPrevious: RelativeLayout

    @BindView(R.id.btnNext)
    lateinit var btnNext: RelativeLayout

    @BindView(R.id.btnRotateLeft)
    lateinit var btnRotateLeft: RelativeLayout
    @BindView(R.id.btnRotateRight)
    lateinit var btnRotateRight: RelativeLayout

    @BindView(R.id.layoutControl)
    lateinit var layoutControl: LinearLayout

    @BindView(R.id.btnUnlock)
    lateinit var btnUnlock: RelativeLayout

    @BindView(R.id.btnDelete)
    lateinit var btnDelete: RelativeLayout

    @BindView(R.id.btnShare)
    lateinit var btnShare: RelativeLayout

    @BindView(R.id.layoutRootContainer)
    lateinit var layoutRootContainer: FrameLayout
    /**
     * True while the control bar is on screen; slideUp and slideDown check it so each one only
     * runs from the opposite state.
     */
    private var isShowing = true
    /**
     * Absolute angle in degrees. It starts at 0, the image as shown, so the first left tap gives
     * -90 and the first right tap gives 90.
     */
    private var rotate = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slideshow)
        ButterKnife.bind(this)
        imageList = ArrayList<ImageStore>()
        realm = Realm.getInstance(RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build())
        // Falls back to folder 0 when the extra is missing.
        folderId = intent.getIntExtra("K_FOLDER_ID", 0)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back_white)
        supportActionBar!!.title = getString(R.string.album_title)

        // Must run before the adapter is set, since the adapter gets a new list mapped from
        // imageList at that moment.
        initData()
        pagerImageSlider.adapter = SliderShowAdapter(this, imageList.map { it.uri })
        currentPosition = intent.getIntExtra("K_PHOTO_POSITION", 0)
        pagerImageSlider.currentItem = currentPosition
        // Fixes button visibility for the starting position before any tap.
        checkInitButton()
        btnPrevious.onClick {
            // The previous button is hidden at position 0, so this cannot go below 0 through the
            // buttons.
            currentPosition -= 1
            pagerImageSlider.currentItem = currentPosition
            buttonClickCount++
            checkAndShowAds()
            checkInitButton()
        }
        btnNext.onClick {
            currentPosition += 1
            pagerImageSlider.currentItem = currentPosition
            buttonClickCount++
            checkAndShowAds()
            checkInitButton()
        }

        // Swipes also move currentPosition, so the share, delete, move and rotate actions always
        // act on the page shown.
        pagerImageSlider.onPageChangeListener {
            onPageSelected {
                currentPosition = it
                pagerImageSlider.currentItem = currentPosition
                checkInitButton()
            }
        }

        // The control bar starts visible and hides itself after three seconds.
        Handler().postDelayed({
            slideDown(layoutControl)
        }, 3000)
        layoutRootContainer.onClick {
            slideUp(layoutControl)
        }
        btnDelete.onClick {
            deleteItem()
        }
        btnUnlock.onClick {
            moveItem()
        }
        btnShare.onClick {
            shareFile()
        }

        // The angle adds up across taps: left, then left again, gives -180.
        btnRotateLeft.onClick {
            rotate -= 90
            rotate(rotate)
        }
        btnRotateRight.onClick {
            rotate += 90
            rotate(rotate)
        }

        mInterstitialAd = InterstitialAd(this@SlideShowActivity)
        mInterstitialAd.adUnitId = getString(R.string.ads_interstitial_id)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        // Loads a new ad whenever one is closed, so a later tap can show it.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }

        // buttonClickCount is 0 here, and 0 % 7 is 0, so no ad shows on open.
        checkAndShowAds()

    }

    private fun checkAndShowAds() {
        // True on taps 2, 9, 16 and so on; if no ad has loaded yet, that chance is skipped until
        // the count comes round again.
        if (buttonClickCount % 7 == 2) {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            }
        }
    }


    private fun shareFile() {
        val uri = imageList[currentPosition].uri
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "image/jpg"
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
        startActivity(Intent.createChooser(shareIntent, ""))
    }

    private fun rotate(degree: Float) {
        // The animation always runs from 0 to the absolute angle. With duration 0 and fillAfter,
        // the image jumps to that angle and stays there, so after two right taps it shows at 180.
        val rotateAnimation = RotateAnimation(
                0f, degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)

        rotateAnimation.duration = 0
        rotateAnimation.fillAfter = true
        // Looks up the page view whose tag equals the boxed currentPosition, then the image inside
        // it.
        pagerImageSlider.findViewWithTag<View>(currentPosition).findViewById<ImageView>(R.id.imvImage).startAnimation(rotateAnimation)
    }

    private fun deleteItem() {
        CommonUtils.dialogConfirm(this, R.string.dialog_confirm, R.string.dialog_confirm_force_delete, DialogInterface.OnClickListener { dialog, which ->
            val uri = imageList[currentPosition].uri

            // The file is deleted before the confirm handler removes the Realm records.
            FileUtils.delete(uri)

            realm.executeTransaction {
                // Removes every record with this uri, so duplicate entries go too.
                realm.where(RImageStore::class.java).equalTo("uri", uri).findAll().deleteAllFromRealm()

            }
            dialog.dismiss()
            // Other screens listening for this action can reload, and this screen closes because
            // its list is now stale.
            sendBroadcast(Intent("RECEIVER_RELOAD_IMAGE"))
            finish()

        })
    }

    private fun moveItem() {
        CommonUtils.dialogConfirm(this, R.string.dialog_confirm, R.string.dialog_confirm_restore, DialogInterface.OnClickListener { dialog, which ->
            val store = imageList[currentPosition]
            val uri = store.uri
            // The target name is built from the stored uri plus "." and the stored extension.
            val fileName = FileUtils.fileName(store.uri + "." + store.extension)
            // The file goes back to the folder that holds its sourceUri.
            val outPath = FileUtils.getParent(store.sourceUri)
            FileUtils.moveFile(uri, outPath.absolutePath, fileName)
            // A failure here only shows a toast; the record is still removed and the screen still
            // closes.
            try {
                GalleryUtils.addImageGallery(this@SlideShowActivity, File(store.sourceUri))
            } catch (ex: Exception) {
                Toast.makeText(applicationContext, resources.getString(R.string.write_perm_err), Toast.LENGTH_LONG).show()
            }
            realm.executeTransaction {
                realm.where(RImageStore::class.java).equalTo("uri", uri).findAll().deleteAllFromRealm()
            }
            dialog.dismiss()
            sendBroadcast(Intent("RECEIVER_RELOAD_IMAGE"))
            finish()
        })
    }

    private fun slideUp(view: View) {
        if (!isShowing) {
            view.visibility = View.VISIBLE
            // Starts one bar height below its place and slides up into position over 500 ms.
            val animate = TranslateAnimation(
                    0f,                     // fromXDelta
                    0f,                     // toXDelta
                    view.height.toFloat(),  // fromYDelta
                    0f) // toYDelta
            animate.duration = 500
            animate.fillAfter = true
            view.startAnimation(animate)
            isShowing = true
            // Each reveal schedules its own hide three seconds later.
            Handler().postDelayed({
                slideDown(layoutControl)
            }, 3000)
        }
    }

    private fun slideDown(view: View) {
        if (isShowing) {
            // fillAfter keeps the bar shifted down by its height after the animation. The view
            // stays VISIBLE, so no visibility change is needed in slideUp.
            val animate = TranslateAnimation(
                    0f,                 // fromXDelta
                    0f,                 // toXDelta
                    0f,                 // fromYDelta
                    view.height.toFloat()) // toYDelta
            animate.duration = 500
            animate.fillAfter = true
            view.startAnimation(animate)
            isShowing = false
        }
    }

    internal fun checkInitButton() {
        // With a single image, both buttons are hidden because position 0 is also the last index.
        btnPrevious.visibility = if (currentPosition == 0) View.GONE else View.VISIBLE
        btnNext.visibility = if (currentPosition == imageList.size - 1) View.GONE else View.VISIBLE
    }

    private fun initData() {
        imageResults = realm.where(RImageStore::class.java).equalTo("folderId", folderId).findAll()
        imageList.clear()
        for (image in imageResults) {
            // Each copy starts with its selected flag set to false.
            val store = ImageStore(image.id, image.uri, image.title, false, image.sourceUri, folderId, image.extension, image.isMoving, image.createdDate)
            imageList.add(store)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar back arrow closes the screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes realm after the screen is destroyed; imageResults cannot be read after this.
        realm.close()
    }

}
