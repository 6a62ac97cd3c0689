/*
 * Maps the number-match game's colour roles to R.color ids, so views name a role rather than a
 * resource. gameToolsButton and accent read the same id, so changing nm_accent changes both.
 */
package res

import com.app.brain.num.match.R

/** Colour ids of the number-match game. */
object ColorRes {
    val status_bar_bg = R.color.nm_status_bar_bg
    val tab_index_bg = R.color.nm_tab_active
    val tab_calendar_bg = R.color.nm_tab_calendar
    val gameToolsButton = R.color.nm_accent
    val switchOn = R.color.nm_primary_light
    val cellSelected = R.color.nm_cell_selected
    val cellAppear = R.color.nm_cell_appear
    val cellTip = R.color.nm_cell_tip
    val primary = R.color.nm_primary
    val accent = R.color.nm_accent
    val disabled = R.color.nm_disabled
    val partial = R.color.nm_partial
}
