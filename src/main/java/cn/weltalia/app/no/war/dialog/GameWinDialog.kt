package cn.weltalia.app.no.war.dialog

import app.dialog.BaseGameDialog
import app.economy.CoinManager
import app.economy.TalentManager

import android.content.Context
import android.view.View
import android.widget.TextView

import com.logic.pop.sudoku.brain.mi.R

/**
 * Shown when a level is complete: the coins the level paid, a video reward that pays them again
 * (offered only while a video is ready), and continue, home, replay and talents.
 */
class GameWinDialog(context: Context) : BaseGameDialog(context, R.layout.dialog_game_win_layout) {
    private var coins = 0

    override fun onInitClick(): IntArray? {
        return intArrayOf(R.id.tvReward, R.id.ivContinue, R.id.ivHome, R.id.ivReplay, R.id.conTalents)
    }

    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
        isCantClose()
    }

    fun showWinDialog(coins: Int, hasVideo: Boolean, isReplay: Boolean) {
        this.coins = coins
        show()
        findViewById<TextView>(R.id.tvWinTitle).setText(if (isReplay) R.string.game_win_replay_title else R.string.game_win_title)
        findViewById<TextView>(R.id.tvWinCoin).text = "+$coins"
        findViewById<View>(R.id.tvReward).visibility = if (hasVideo && coins > 0) View.VISIBLE else View.GONE
        showTalentsResult()
    }

    /**
     * After the reward video: the level's coins are paid once more, and the offer is withdrawn.
     */
    fun showRewardResult() {
        CoinManager.addCoin(coins.toLong())
        coins *= 2
        findViewById<TextView>(R.id.tvWinCoin).text = "+$coins"
        findViewById<View>(R.id.tvReward).visibility = View.GONE
        showTalentsResult()
    }

    /**
     * The talents button carries a dot while some talent can be bought with the balance.
     */
    fun showTalentsResult() {
        findViewById<View>(R.id.ivRedDot)?.visibility = if (TalentManager.canUpgradeAny()) View.VISIBLE else View.INVISIBLE
    }
}
