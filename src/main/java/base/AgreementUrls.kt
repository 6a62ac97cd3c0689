package base

import com.selvinor.common.PrivacyUtil

/** The privacy and terms pages: the app's one set, shipped as local pages in the assets. */
object AgreementUrls {
    fun privacyUrl(): String = PrivacyUtil.getPrivacyHtmlPath()

    fun termsUrl(): String = PrivacyUtil.getTermsHtmlPath()
}
