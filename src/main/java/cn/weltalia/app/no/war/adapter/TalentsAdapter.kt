/*
 * Binds talent rows in a RecyclerView. Each TalentsInfo sets the icon, texts, level label,
 * progress fraction, coin cost and upgrade button look. Rows are recycled, so every bind sets
 * sizes and visibilities in both branches rather than only in special cases. The subtitle size is
 * decided after layout by posting a SubTitleShrinker. The upgrade button's background compares the
 * talent's cost with CoinManager's balance at bind time.
 */
package cn.weltalia.app.no.war.adapter

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.economy.CoinManager
import cn.weltalia.app.no.war.R
import cn.weltalia.app.no.war.info.TalentsInfo
import cn.weltalia.app.no.war.ui.LevelProgressView
import com.tjbaobao.framework.base.BaseRecyclerAdapter
import com.tjbaobao.framework.ui.BaseRecyclerView
import com.tjbaobao.framework.utils.Tools

class TalentsAdapter(infoList: List<TalentsInfo>) :
    BaseRecyclerAdapter<TalentsAdapter.Holder, TalentsInfo>(
        infoList,
        com.logic.pop.sudoku.brain.mi.R.layout.talents_item_layout
    ) {

    override fun onBindViewHolder(holder: Holder, info: TalentsInfo, position: Int) {
        holder.ivIcon.setImageResource(info.iconId)
        holder.tvSubTitle.setText(info.subTitleId)
        holder.tvTitle.setText(info.titleId)
        // Titles longer than 7 characters drop to 16sp to fit; others keep the layout's 18sp.
        if (holder.tvTitle.text.length > 7) {
            holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        } else {
            holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        }
        // A recycled row starts again from the layout's 12sp. Posted so that lineCount is read
        // after the view has laid out the new text.
        holder.tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        holder.tvSubTitle.post(SubTitleShrinker(holder))
        // A level at or above maxLevel reads LvMAX, for example level 5 of 5; level 2 of 5 reads
        // Lv2.
        if (info.level >= info.maxLevel) {
            holder.tvProgress.text = "LvMAX"
        } else {
            holder.tvProgress.text = "Lv" + info.level
        }
        // A talent at level 0 leaves its conLayout disabled; any learned level enables it again on
        // rebind.
        holder.conLayout.isEnabled = info.level > 0
        // A single-level talent is learned rather than upgraded: it shows no progress bar or level
        // label, and the button uses the learning string.
        if (info.maxLevel == 1) {
            holder.progressBar.visibility = View.INVISIBLE
            holder.tvUpdate.setText(com.logic.pop.sudoku.brain.mi.R.string.talents_item_learning)
            holder.tvProgress.visibility = View.GONE
        } else {
            holder.progressBar.visibility = View.VISIBLE
            holder.tvUpdate.setText(com.logic.pop.sudoku.brain.mi.R.string.talents_item_update)
            holder.tvProgress.visibility = View.VISIBLE
        }
        // At max level the cost row gives way to the max marker. INVISIBLE keeps the cost row's
        // space, so the layout does not shift.
        if (info.maxLevel == info.level) {
            holder.llCoin.visibility = View.INVISIBLE
            holder.tvMax.visibility = View.VISIBLE
        } else {
            holder.llCoin.visibility = View.VISIBLE
            holder.tvMax.visibility = View.INVISIBLE
        }
        // Progress is a fraction from 0 to 1; for example, level 2 of maxLevel 5 gives 0.4.
        holder.progressBar.setProgress(info.level.toFloat() / info.maxLevel)
        holder.tvCoin.text = CoinManager.format(info.coin.toLong())
        // Example: a cost of 500 with a balance of 300 at level 1 of 3 gives gray, while a balance
        // of 600 gives pop_btn_ad. The balance is read only here, so a row changes its look only
        // when it is bound again.
        if (CoinManager.getCoin() >= info.coin && info.level < info.maxLevel) {
            holder.llUpdate.setBackgroundResource(com.logic.pop.sudoku.brain.mi.R.drawable.pop_btn_ad)
        } else if (info.maxLevel == info.level) {
            holder.llUpdate.setBackgroundColor(Color.TRANSPARENT)
        } else {
            holder.llUpdate.setBackgroundResource(com.logic.pop.sudoku.brain.mi.R.drawable.pop_btn_gray)
        }
    }

    override fun onGetHolder(itemView: View, viewType: Int): Holder {
        return Holder(itemView)
    }

    /**
     * Finds each view once when the row is created, so later binds reuse the references.
     */
    inner class Holder(itemView: View) : BaseRecyclerView.BaseViewHolder(itemView) {
        val ivIcon: AppCompatImageView
        val progressBar: LevelProgressView
        val tvProgress: TextView
        val tvCoin: TextView
        val tvUpdate: TextView
        val tvSubTitle: TextView
        val tvTitle: TextView
        val conLayout: ConstraintLayout
        val llUpdate: RelativeLayout
        val tvMax: TextView
        val llCoin: LinearLayoutCompat

        init {
            ivIcon = itemView.findViewById(R.id.ivIcon)
            progressBar = itemView.findViewById(R.id.progressBar)
            tvProgress = itemView.findViewById(R.id.tvProgress)
            tvCoin = itemView.findViewById(R.id.tvCoin)
            tvUpdate = itemView.findViewById(R.id.tvUpdate)
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle)
            tvTitle = itemView.findViewById(R.id.tvTitle)
            conLayout = itemView.findViewById(R.id.conLayout)
            llUpdate = itemView.findViewById(R.id.llUpdate)
            tvMax = itemView.findViewById(R.id.tvMax)
            llCoin = itemView.findViewById(R.id.llCoin)
            Tools.setOnclickBackground(llUpdate, false)
        }

        /**
         * Left empty because the views are already found in init.
         */
        override fun onInitView(itemView: View) {}
    }
}
