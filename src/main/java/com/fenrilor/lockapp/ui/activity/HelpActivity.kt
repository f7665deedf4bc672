/*
 * Shows the help screen as either a remote web page or the layout's built-in text. onCreate binds
 * the views, sets up the action bar's up arrow, requests a banner ad, then picks one of two
 * layouts from the app config and network state. In web mode a WebView loads the configured help
 * address and shows a progress bar while the page loads. The up arrow closes the screen.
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

class HelpActivity : AppCompatActivity() {

    @BindView(R.id.wvHelpContent)
    lateinit var wvHelpContent:WebView
    @BindView(R.id.tvTitle1)
    lateinit var tvTitle1:TextView
    @BindView(R.id.tvContent1)
    lateinit var tvContent1:TextView
    @BindView(R.id.tvTitle2)
    lateinit var tvTitle2:TextView
    @BindView(R.id.tvContent2)
    lateinit var tvContent2:TextView
    @BindView(R.id.tvTitle3)
    lateinit var tvTitle3:TextView
    @BindView(R.id.tvContent3)
    lateinit var tvContent3:TextView
    @BindView(R.id.pbLoading)
    lateinit var pbLoading:ProgressBar
    @BindView(R.id.adView)
    lateinit var adView:AdView
    @BindView(R.id.layoutDefault)
    lateinit var layoutDefault:LinearLayout
    @BindView(R.id.layoutWeb)
    lateinit var layoutWeb:FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        // Must run after setContentView, because binding looks the views up in the inflated
        // layout; the lateinit fields throw if read before this.
        ButterKnife.bind(this)
        // The !! throws if the theme gives this activity no action bar.
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back_white)
            title = getString(R.string.help_title)
        }
        //set ad view
        val adReq:AdRequest = AdRequest.Builder().build()
        adView.loadAd(adReq)

        val config = AppManager.config(this)
        // All three must hold for web mode; a null config, showHelp false or no network each fall
        // back to the static text.
        if (config != null && config.showHelp && CommonUtils.checkNetwork(this)) {
            layoutDefault.visibility = View.GONE
            layoutWeb.visibility = View.VISIBLE
            // The client shows the progress bar from page start until page finish.
            wvHelpContent.setWebViewClient(object: WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    pbLoading.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    pbLoading.visibility = View.GONE
                }
            })
            wvHelpContent.loadUrl(config.helpUrl)
        } else {
            layoutDefault.visibility = View.VISIBLE
            layoutWeb.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item gives a null itemId, so it goes to the else branch.
        return when (item?.itemId) {
            // The up arrow finishes this activity; true marks the event as handled.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
