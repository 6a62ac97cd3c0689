/*
 * Shows either the privacy page or the terms page in a WebView under a matching title, chosen by
 * the type passed to the constructor.
 */
package cn.weltalia.app.no.war.ui.menu

import android.content.Context
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import com.logic.pop.sudoku.brain.mi.R
import com.selvinor.common.PrivacyUtil

class PrivacyLayout(context: Context, type: Int) : LinearLayout(context) {

    init {
        inflate(context, R.layout.index_menu_privacy_activity_layout, this)
        // Type 0 loads the privacy page and type 1 the terms page; any other value leaves the
        // title and WebView as the layout defines them.
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.tvTitle).text = context.getString(com.selvinor.common.R.string.tj_common_privacy_title)
                findViewById<WebView>(R.id.webView).loadUrl(PrivacyUtil.getPrivacyHtmlPath())
            }
            1 -> {
                findViewById<TextView>(R.id.tvTitle).text = context.getString(com.selvinor.common.R.string.tj_common_terms_title)
                findViewById<WebView>(R.id.webView).loadUrl(PrivacyUtil.getTermsHtmlPath())
            }
        }
        // Color 0 is fully transparent, so the panel behind shows through the page.
        findViewById<WebView>(R.id.webView).setBackgroundColor(0)
    }
}
