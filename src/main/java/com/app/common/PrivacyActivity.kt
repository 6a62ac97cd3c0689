package com.app.common

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import base.AgreementUrls
import base.LayoutRes
import base.ResourceIds

class PrivacyActivity : AppCompatActivity(LayoutRes.activityPrivacy) {


    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * The layout comes from the constructor argument, so the views can be found right after
     * super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = AgreementUrls.privacyUrl()
        findViewById<WebView>(ResourceIds.webView).loadUrl(url)
        // Back only finishes the activity.
        findViewById<ImageView>(ResourceIds.backButton).setOnClickListener { onBackClicked(it) }
    }
}
