/*
 * Shows the terms or the privacy web page in a WebView, chosen from the launching intent's data
 * path; the back button finishes the activity.
 */
package com.app.common

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import base.AgreementUrls
import res.LayoutRes
import res.IdRes

class PrivacyActivity : AppCompatActivity(LayoutRes.activityPrivacy) {


    private fun onBackClicked(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a data path of exactly "/term" picks the terms URL. Any other path, or no data at
        // all, loads the privacy URL.
        val url = if (intent.data?.path == "/term") AgreementUrls.termsUrl() else AgreementUrls.privacyUrl()
        findViewById<WebView>(IdRes.webView).loadUrl(url)
        findViewById<ImageView>(IdRes.backButton).setOnClickListener { onBackClicked(it) }
    }
}
