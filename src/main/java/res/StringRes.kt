/*
 * Collects the R.string ids of the number-match texts: feedback, level targets, archive format,
 * calendar buttons, score tips, age and privacy texts, exit prompt, ranking and result titles. The
 * three calendar entries read ids named calendar_* rather than nm_*. nm_feedback_title and
 * nm_email keep the resource name as the field name, while the other fields are renamed.
 */
package res

import com.app.brain.num.match.R

/** String ids of the number-match game and its privacy screens. */
object StringRes {
    val nm_feedback_title = R.string.nm_feedback_title
    val nm_email = R.string.nm_email
    val NO_AD = R.string.nm_no_ad
    val TARGET_SCORE = R.string.nm_target_score
    val TARGET_COUNT = R.string.nm_target_count
    val LEVEL_INTRO_TITLE = R.string.nm_level_intro
    val archiveFormat = R.string.nm_archive_format
    val complete = R.string.calendar_complete
    val continueGame = R.string.calendar_continue
    val startGame = R.string.calendar_start
    val targetReached = R.string.nm_tip_target_reached
    val aboveScore = R.string.nm_tip_above
    val belowScore = R.string.nm_tip_below
    val nearScore = R.string.nm_tip_near
    val ageTipContent = R.string.nm_age_tip_content
    val privacyDialogContent = R.string.nm_privacy_dialog_content
    val privacyExtraContent = R.string.nm_privacy_extra_content
    val clickTwoExit = R.string.nm_click_two_exit
    val exitPrompt = R.string.nm_exit_prompt
    val exitPromptExit = R.string.nm_exit
    val exitPromptBack = R.string.nm_back
    val rankingTitleMain = R.string.nm_ranking_main
    val rankingTitleCalendar = R.string.nm_ranking_calendar
    val rankingEmpty = R.string.nm_ranking_empty
    val rankingPlayer = R.string.nm_ranking_player
    val resultBest = R.string.nm_result_best
    val resultOver = R.string.nm_result_over
}
