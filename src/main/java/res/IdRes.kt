/*
 * Collects the R.id values that the number-match screens and privacy pages look up, so code and
 * layouts agree on one name per view. Kotlin reads each field from R once, the first time IdRes is
 * used. webView alone has no nm prefix. NonogramStartTest reads IdRes.webView on PrivacyActivity's
 * page, so that page's layout must keep this id.
 */
package res

import com.app.brain.num.match.R

/** View ids looked up by the number-match game and its privacy screens. */
object IdRes {
    val dialogLayout = R.id.nmDialogLayout
    val confirmButton = R.id.nmConfirmButton
    val content = R.id.nmContent
    val webView = R.id.webView
    val backButton = R.id.nmBackButton
    val privacyContent = R.id.nmPrivacyContent
    val acceptButton = R.id.nmAcceptButton
    val exitButton = R.id.nmExitButton
    val extraContent = R.id.nmExtraContent
    val scoreTipText = R.id.nmScoreTipText
    val closeButton = R.id.nmCloseButton
    val homeButton = R.id.nmHomeButton
    val replayButton = R.id.nmReplayButton
    val title = R.id.nmTitle
    val score = R.id.nmScore
    val preview = R.id.nmPreview
    val confetti = R.id.nmConfetti
    val medal = R.id.nmMedal
    val rankingList = R.id.nmRankingList
    val rateButton = R.id.nmRateButton
    val feedbackRow = R.id.nmFeedbackRow
    val noticeRow = R.id.nmNoticeRow
    val rateRow = R.id.nmRateRow
    val soundSwitch = R.id.nmSoundSwitch
    val vibrationSwitch = R.id.nmVibrationSwitch
    val termsRow = R.id.nmTermsRow
    val privacyRow = R.id.nmPrivacyRow
}
