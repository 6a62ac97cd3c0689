package res

import com.app.brain.num.match.R

/** Themes of the number-match game. */
object ThemeRes {
    val dialogTheme = R.style.NmDialogTheme
}
