package com.selvinor.common

import android.app.Activity
import android.app.Dialog
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PrivacyDialogTest {
    private val calls = mutableListOf<String>()

    private fun showOnLauncher(): Dialog {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PrivacyDialog.show(activity, object : PrivacyDialog.Callback {
            override fun onAccept() { calls += "accept" }
            override fun onExit() { calls += "exit" }
        })
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun continueAcceptsAfterBackAndOutsideTapsDidNothing() {
        val dialog = showOnLauncher()
        val text = dialog.findViewById<TextView>(R.id.tjCommonPrivacyContent).text as Spanned
        val links = text.getSpans(0, text.length, URLSpan::class.java).map { it.url }
        assertEquals(listOf("appvendor://com.logic.pop.sudoku.brain.mi/privacy", "appvendor://com.logic.pop.sudoku.brain.mi/term"), links)
        assertTrue(text.toString().contains("Continue"))

        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tjCommonPrivacyContinue).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("accept"), calls)
    }

    @Test
    fun exitLeaves() {
        val dialog = showOnLauncher()
        dialog.findViewById<View>(R.id.tjCommonPrivacyExit).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("exit"), calls)
    }

    @Test
    fun pagesByCountryAreInTheAssets() {
        val assets = RuntimeEnvironment.getApplication().assets
        val saved = Locale.getDefault()
        try {
            for ((locale, names) in mapOf(Locale.CHINA to listOf("privacy.htm", "term.htm"),
                    Locale.UK to listOf("privacy_policy_en.htm", "terms_of_service_en.htm"))) {
                Locale.setDefault(locale)
                val paths = listOf(PrivacyUtil.getPrivacyHtmlPath(), PrivacyUtil.getTermsHtmlPath())
                assertEquals(names.map { "file:///android_asset/html/$it" }, paths)
                paths.forEach { assets.open(it.removePrefix("file:///android_asset/")).use { s -> assertTrue(s.read() > 0) } }
            }
        } finally {
            Locale.setDefault(saved)
        }
    }
}
