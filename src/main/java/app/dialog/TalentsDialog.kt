/*
 * Talent upgrade dialog that lists five talents in a RecyclerView and upgrades one when its
 * llUpdate view is clicked. infoList and the adapter are created once in onInitView, and each time
 * the dialog opens, show refills that same list with freshly created TalentsInfo entries. show
 * therefore relies on onInitView having run first. Upgrades that succeed go through TalentManager
 * and are reported to the optional listener, which destroy clears.
 */
package app.dialog

import android.content.Context
import android.view.View

import cn.weltalia.app.no.war.adapter.TalentsAdapter
import cn.weltalia.app.no.war.info.TalentsInfo
import cn.weltalia.app.no.war.utils.AppConfigUtil

import app.economy.TalentManager

import com.logic.pop.sudoku.brain.mi.R
import com.tjbaobao.framework.listener.OnTJHolderItemClickListener
import com.tjbaobao.framework.utils.Tools

import kotlinx.android.synthetic.main.dialog_talents_layout.*

class TalentsDialog(context: Context) : BaseGameDialog(context, R.layout.dialog_talents_layout) {

    // The adapter shares this list by reference, so show clears and refills it rather than
    // replacing it.
    lateinit var infoList: MutableList<TalentsInfo>
    private lateinit var adapter: TalentsAdapter

    var listener : TalentUpgradeListener? = null

    override fun destroy() {
        super.destroy()
        listener = null
    }

    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
        recyclerView.toListView()
        infoList = ArrayList()
        adapter = TalentsAdapter(infoList)
        recyclerView.adapter = adapter
        adapter.setOnTJHolderItemIdClickListener(TalentClickListener(), R.id.llUpdate)
        Tools.setOnclickBackground(fw_dialog_win_bt_close, false)
    }

    override fun show() {
        super.show()
        infoList.clear()
        infoList.add(TalentsInfo.createHp())
        infoList.add(TalentsInfo.createSkill1())
        infoList.add(TalentsInfo.createSkill2())
        infoList.add(TalentsInfo.createCoinOffLine())
        infoList.add(TalentsInfo.createCoinOnLine())
        adapter.notifyDataSetChanged()
        tvTutorialsTip.visibility = View.GONE
        // The tip appears only once: when CAN_SHOW_TUTORIALS_2 is false and CAN_SHOW_TUTORIALS_3
        // is still true, the latter is set to false before the tip is revealed.
        if (!AppConfigUtil.CAN_SHOW_TUTORIALS_2.value<Boolean>() && AppConfigUtil.CAN_SHOW_TUTORIALS_3.value<Boolean>()) {
            AppConfigUtil.CAN_SHOW_TUTORIALS_3.value(false)
            tvTutorialsTip.visibility = View.VISIBLE
        }
    }

    interface TalentUpgradeListener {
        fun onUpgraded()
    }

    inner class TalentClickListener : OnTJHolderItemClickListener<TalentsInfo> {
        override fun onClick(view: View, info: TalentsInfo, position: Int) {
            if (info.level < info.maxLevel) {
                // A false result from upgrade is treated as lacking coins. On success, the shown
                // cost is recomputed for the new level, so a talent going from level 2 to 3 shows
                // the level 3 cost.
                if (TalentManager.upgrade(info.id)) {
                    info.level++
                    info.coin = TalentManager.getUpgradeCost(info.level, info.id)
                    adapter.notifyItemChanged(position)
                    listener?.onUpgraded()
                } else {
                    Tools.showToast(Tools.getResString(R.string.app_no_coin))
                }
            } else {
                Tools.showToast(Tools.getResString(R.string.talents_max_level))
            }
            adapter.notifyDataSetChanged()
        }
    }
}
