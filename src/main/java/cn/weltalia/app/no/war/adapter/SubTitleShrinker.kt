/*
 * Shrinks a talent row's subtitle to 11sp when its laid-out text wraps past two lines.
 */
package cn.weltalia.app.no.war.adapter

import android.util.TypedValue

class SubTitleShrinker(private val holder: TalentsAdapter.Holder) : Runnable {
    override fun run() {
        if (holder.tvSubTitle.lineCount > 2) {
            holder.tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        }
    }
}
