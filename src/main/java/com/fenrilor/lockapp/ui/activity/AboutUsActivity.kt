/*
 * Shows the About screen: an ad banner plus either fixed text from resources or a web page whose
 * address comes from the app config. The web page is used only when the config exists, enables it
 * and the network check passes; otherwise the static layout stays visible. The action bar's up
 * arrow closes the screen.
 */
package com.fenrilor.lockapp.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.fenrilor.lockapp.common.AppManager
import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.common.CommonUtils

class AboutUsActivity : AppCompatActivity() {

    @BindView(R.id.adView)
    lateinit var adView: AdView


    @BindView(R.id.layoutDefault)
    lateinit var layoutDefault: LinearLayout

    @BindView(R.id.layoutWeb)
    lateinit var layoutWeb: FrameLayout

    @BindView(R.id.pbLoading)
    lateinit var pbLoading: ProgressBar

    @BindView(R.id.wvHelpContent)
    lateinit var wvHelpContent: WebView

    @BindView(R.id.tvContent)
    lateinit var tvContent: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        // Must follow setContentView so ButterKnife can find the views for the lateinit fields;
        // touching those fields before binding throws.
        ButterKnife.bind(this)
        // Throws if the activity's theme provides no support action bar.
        val supportActionBar = supportActionBar!!
        supportActionBar.setDisplayHomeAsUpEnabled(true)
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_back_white)
        supportActionBar.title = getString(R.string.about_us_title)
        val adRequest = AdRequest.Builder()
                .build()
        adView.loadAd(adRequest)

        // The text is set in both cases but is seen only when the default layout is visible.
        tvContent.text = getString(R.string.about_us_content)
        val config = AppManager.config(this)
        if (config != null && config.showAboutUs && CommonUtils.checkNetwork(this)) {
            layoutDefault.visibility = View.GONE
            layoutWeb.visibility = View.VISIBLE
            // The progress bar appears when a page starts loading and is hidden when it finishes,
            // for every page loaded in this WebView.
            wvHelpContent.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    pbLoading.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    pbLoading.visibility = View.GONE
                }
            }
            wvHelpContent.loadUrl(config.aboutUsUrl)
        } else {
            layoutDefault.visibility = View.VISIBLE
            layoutWeb.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item has no itemId, so it falls to the else branch and the superclass handles it.
        return when (item?.itemId) {
            android.R.id.home -> {
                finish(); true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }
}
