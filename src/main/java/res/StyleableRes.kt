package res

import com.app.brain.num.match.R

/** Styleable of GameToolsButton: its badge text. */
object StyleableRes {
    val gameToolsButton: IntArray = R.styleable.GameToolsButton
    val gameToolsButtonText = R.styleable.GameToolsButton_nmText
}
