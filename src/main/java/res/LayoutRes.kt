/*
 * Collects the R.layout ids of the number-match screens, dialogs and popup for whatever inflates
 * them; CalendarTipPopup, for one, passes popupCalendarTip to AppDialog. GAME_LAYOUT alone is in
 * upper case, but it holds the same kind of value as the rest.
 */
package res

import com.app.brain.num.match.R

/** Layout ids of the number-match game and its privacy screens. */
object LayoutRes {
    val GAME_LAYOUT = R.layout.nm_game_layout
    val indexLayout = R.layout.nm_index_layout
    val calendarPluginLayout = R.layout.nm_calendar_plugin
    val scoreTip = R.layout.nm_score_tip
    val dialogAgeTip = R.layout.nm_dialog_age_tip
    val dialogIndulge = R.layout.nm_dialog_indulge
    val activityPrivacy = R.layout.nm_activity_privacy
    val dialogPrivacy = R.layout.nm_dialog_privacy
    val dialogNotice = R.layout.nm_dialog_notice
    val dialogSettings = R.layout.nm_dialog_settings
    val dialogResult = R.layout.nm_dialog_result
    val dialogLevelProgress = R.layout.nm_dialog_level_progress
    val dialogAllComplete = R.layout.nm_dialog_all_complete
    val dialogRating = R.layout.nm_dialog_rating
    val dialogRanking = R.layout.nm_dialog_ranking
    val popupCalendarTip = R.layout.nm_popup_calendar_tip
}
