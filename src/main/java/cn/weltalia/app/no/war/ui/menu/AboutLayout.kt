/*
 * Builds the About panel: it inflates its layout, shows the app version, and makes the email label
 * open a feedback message whose subject carries the version and device details.
 */
package cn.weltalia.app.no.war.ui.menu

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.logic.pop.sudoku.brain.mi.R
import com.tjbaobao.framework.utils.DeviceUtil
import com.tjbaobao.framework.utils.Tools
import com.selvinor.easy.union.UnionEasy

import java.util.Locale

class AboutLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context,R.layout.index_menu_about_activity_layout, this)
        findViewById<TextView>(R.id.tvAppVersion).text = DeviceUtil.getAppVersion()
        // The email label is hidden when UnionEasy contains the union named here; the click
        // listener below is still attached, but a GONE view cannot be tapped.
        if (UnionEasy.containsUnion("oppo_game_offline")) {
            findViewById<TextView>(R.id.tvEmail).visibility = GONE
        }
        findViewById<TextView>(R.id.tvEmail).setOnClickListener{
            if(Tools.cantOnclik()) {
                return@setOnClickListener
            }
            // The feedback_title format gets one argument, built from "v", the version, a comma,
            // then the phone type and model joined with no separator.
            val feedbackTitle = String.format(
                Locale.getDefault(),
                context.getString(R.string.feedback_title),
                "v${DeviceUtil.getAppVersion()},${DeviceUtil.getPhoneType()}${DeviceUtil.getPhoneModel()}"
            )
            Tools.feedback(context,context.resources.getString(R.string.email),feedbackTitle,"")
        }
    }
}
