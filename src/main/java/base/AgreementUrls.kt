package base

/** The privacy and terms pages, shipped as local pages in the assets. */
object AgreementUrls {
    fun privacyUrl(): String = "file:///android_asset/html/nm_privacy.htm"

    fun termsUrl(): String = "file:///android_asset/html/nm_terms.htm"
}
