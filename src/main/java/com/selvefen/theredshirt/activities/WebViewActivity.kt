/*
 * Shows a page in a right-to-left WebView with JavaScript, wide viewport and zoom enabled; the
 * page's address arrives as the "url" intent extra. The client hides the progress bar once a page
 * finishes loading. The back key steps through the WebView's history before leaving the screen.
 * The menu can go back or open the launch address in another app.
 */
package com.selvefen.theredshirt.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.google.firebase.analytics.FirebaseAnalytics
import com.selvefen.theredshirt.R

class WebViewActivity : AppCompatActivity() {

    /**
     * Holds the address given at launch, which is not updated as the user navigates inside the
     * page.
     */
    private var mUrl : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        window.decorView.layoutDirection =
                View.LAYOUT_DIRECTION_RTL

        // The browser menu item later reuses this value, so it always reflects the first page
        // loaded.
        mUrl = intent.getStringExtra("url")

        with(findViewById<WebView>(R.id.web_view)) {
            val webViewSettings = this.settings
            webViewSettings.javaScriptEnabled = true
            webViewSettings.useWideViewPort = true
            webViewSettings.loadWithOverviewMode = true
            webViewSettings.builtInZoomControls = true
            this.webViewClient = MyWebViewClient()
        }

        findViewById<WebView>(R.id.web_view).loadUrl(mUrl)
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "WebView", null)
    }

    inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Requests are loaded into this same view, and a null view or request is ignored; true
            // keeps the view from loading them a second time.
            if(request != null && view != null) {
                view.loadUrl(request.url.toString())
            }
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // The bar is only ever hidden here, so later navigations show no progress indicator.
            val prgsBar = findViewById<ProgressBar>(R.id.web_view_progressBar)
            prgsBar.visibility = View.GONE
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first pops the WebView's history, and only when there is no history does the
        // default behaviour close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && findViewById<WebView>(R.id.web_view).canGoBack()) {
            findViewById<WebView>(R.id.web_view).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.web_view, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_back -> {
                onBackPressed()
                return true
            }
            R.id.browser -> {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // Opens the launch address rather than the page currently shown.
                    this.data = Uri.parse(mUrl)
                }
                this.startActivity(intent)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
