package data

import com.app.brain.num.match.dialog.RankingDialog

/**
 * Rules of the score tip, against the scores of finished games on the local ranking boards. Each
 * score rule returns the score when it holds, else -1.
 */
object ScoreRules {
    private fun scores(): List<Long> = RankingDialog.scores("main") + RankingDialog.scores("calendar")

    private fun average(): Double = scores().average()

    /** Finished games that scored above their average. */
    fun highCount(): Int = scores().count { it > average() }

    /** Finished games that scored at or below their average. */
    fun lowCount(): Int = scores().count { it <= average() }

    /** The record: the best finished score, 0 without one. */
    fun targetScore(): Int = (scores().maxOrNull() ?: 0L).toInt()

    /** A new record: above every finished score. */
    fun aboveScore(score: Int): Int = if (scores().isNotEmpty() && score > targetScore()) score else -1

    /** Within a tenth below the record. */
    fun belowScore(score: Int): Int = if (score < targetScore() && score >= targetScore() * 0.9) score else -1

    /** At least the average of finished games. */
    fun nearScore(score: Int): Int = if (scores().isNotEmpty() && score >= average()) score else -1
}
