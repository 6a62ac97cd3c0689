/*
 * The constructor only inflates the music menu layout into this LinearLayout and binds no views or
 * listeners.
 */
package cn.weltalia.app.no.war.ui.menu

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.logic.pop.sudoku.brain.mi.R

class MusicManagerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context,R.layout.index_menu_music_activity_layout, this)

    }
}
