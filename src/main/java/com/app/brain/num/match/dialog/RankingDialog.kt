package com.app.brain.num.match.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.app.brain.num.match.info.RankingInfo
import com.app.sdk.AppCore
import data.DotStore
import io.paperdb.Paper
import res.IdRes
import res.LayoutRes
import res.StringRes
import kotlin.random.Random

/**
 * The ranking of a board ("main" or "calendar"). No leaderboard service is reachable here, so the
 * boards are kept locally (Paper book "nm_ranking"): the best 20 scores, highest first.
 */
class RankingDialog(context: Context) : AppDialog(context, LayoutRes.dialogRanking) {
    private var board = "main"

    fun showRanking(board: String) {
        this.board = board
        show()
    }

    override fun setupContent(context: Context) {
        findViewById<TextView>(IdRes.title).setText(
            if (board == "calendar") StringRes.rankingTitleCalendar else StringRes.rankingTitleMain
        )
        val list = findViewById<LinearLayout>(IdRes.rankingList)
        list.removeAllViews()
        val entries = read(board)
        if (entries.isEmpty()) {
            list.addView(row(context, context.getString(StringRes.rankingEmpty)))
        }
        entries.forEachIndexed { i, info -> list.addView(row(context, "${i + 1}.  ${info.name}    ${info.score}")) }
        findViewById<View>(IdRes.closeButton).setOnClickListener { dismiss() }
    }

    private fun row(context: Context, text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER_VERTICAL
        textSize = 16f
        setPadding(0, 8, 0, 8)
    }

    companion object {
        private const val MAX_ENTRIES = 20
        private const val KEY_PLAYER = "player_name"

        private val prefs get() = AppCore.getContext().getSharedPreferences("nm_ranking", Context.MODE_PRIVATE)

        private fun read(board: String): MutableList<RankingInfo> =
            Paper.book("nm_ranking").read<MutableList<RankingInfo>>(board, ArrayList()) ?: ArrayList()

        /** Gives the player a name on the boards, once. */
        fun register() {
            if (prefs.getString(KEY_PLAYER, null) == null) {
                val name = AppCore.getContext().getString(StringRes.rankingPlayer, Random.nextInt(1000, 10000))
                prefs.edit().putString(KEY_PLAYER, name).apply()
            }
        }

        /** Adds a finished game's score to the board and marks the ranking button with a dot. */
        fun uploadScore(board: String, score: Int) {
            register()
            val entries = read(board)
            entries.add(RankingInfo().apply {
                name = prefs.getString(KEY_PLAYER, "") ?: ""
                this.score = score.toLong()
            })
            entries.sortByDescending { it.score }
            while (entries.size > MAX_ENTRIES) entries.removeAt(entries.size - 1)
            Paper.book("nm_ranking").write(board, entries)
            DotStore.showDot("nm_ranking")
        }

        /** The scores on the board, highest first. */
        fun scores(board: String): List<Long> = read(board).map { it.score }
    }
}
