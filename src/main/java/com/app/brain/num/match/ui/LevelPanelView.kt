package com.app.brain.num.match.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import common.onEnd

/** The level badge of the game header; it pops when the level goes up. */
class LevelPanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    fun levelUp() {
        animate().cancel()
        scaleX = 1f
        scaleY = 1f
        animate().scaleX(1.3f).scaleY(1.3f).setDuration(200).onEnd {
            animate().scaleX(1f).scaleY(1f).setDuration(200).start()
        }.start()
    }
}
