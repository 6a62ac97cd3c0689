/*
 * Picks asset URLs for the privacy and terms pages by the default locale's country.
 */
package com.selvinor.common

import java.util.Locale

object PrivacyUtil {

    // html/privacy.htm
    fun getPrivacyHtmlPath(): String {
        val locale = Locale.getDefault()
        // Only country CN, compared ignoring case, selects this file; every other country gets the
        // English page.
        return if ("CN".equals(locale.country, true)) {
            "file:///android_asset/html/privacy.htm"
        } else {
            "file:///android_asset/html/privacy_policy_en.htm"
        }
    }

    // html/term.htm
    fun getTermsHtmlPath(): String {
        val locale = Locale.getDefault()
        return if ("CN".equals(locale.country, true)) {
            "file:///android_asset/html/term.htm"
        } else {
            "file:///android_asset/html/terms_of_service_en.htm"
        }
    }

}
