package com.fenrilor.lockapp.ui.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem

import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.ui.adapter.album.AlbumTabAdapter
import com.fenrilor.lockapp.ui.fragment.AlbumPhotoFragment
import com.fenrilor.lockapp.ui.fragment.AlbumVideoFragment

/**
 * One folder of the vault: a photo tab and a video tab. The fragments read K_FOLDER_ID from this
 * activity's intent.
 */
class AlbumActivity : AppCompatActivity() {

    private lateinit var viewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back_white)
        supportActionBar!!.title = intent.getStringExtra("K_FOLDER_NAME")

        viewPager = findViewById(R.id.viewPager)
        viewPager.adapter = AlbumTabAdapter(this, supportFragmentManager, listOf(AlbumPhotoFragment(), AlbumVideoFragment()))
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
    }

    /**
     * The fragment of the shown tab, looked up in the fragment manager so that fragments restored
     * after a recreation are found too.
     */
    private fun shownFragment(): Fragment = supportFragmentManager.fragments.first {
        if (viewPager.currentItem == 0) it is AlbumPhotoFragment else it is AlbumVideoFragment
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.album, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
            R.id.menuRestore -> {
                val fragment = shownFragment()
                if (fragment is AlbumPhotoFragment) fragment.restoreImage() else (fragment as AlbumVideoFragment).restoreVideo()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The fragments ask through this activity, so the result does not reach them by itself.
        // Both use the same request code, so only the shown tab, whose button asked, gets it.
        shownFragment().onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
