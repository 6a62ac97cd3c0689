/*
 * Common base for the game's dialogs. It applies the app dialog style and gives empty defaults
 * that subclasses override.
 */
package app.dialog

import android.content.Context
import android.view.View

import com.logic.pop.sudoku.brain.mi.R
import com.tjbaobao.framework.dialog.TJDialog

open class BaseGameDialog(context: Context, layoutResId: Int) : TJDialog(context, layoutResId, R.style.APP_Dialog) {
    override fun onInitClick(): IntArray? {
        return null
    }

    override fun onInitView(baseView: View) {
    }

}
