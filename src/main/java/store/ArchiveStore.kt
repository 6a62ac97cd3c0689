package store

import com.app.brain.num.match.info.GameArchiveInfo
import io.paperdb.Paper

/** The saved games in progress (Paper book "game_config", main game and calendar days). */
object ArchiveStore {
    private fun inProgress(): List<GameArchiveInfo> {
        val book = Paper.book("game_config")
        return book.allKeys.mapNotNull { book.read<GameArchiveInfo>(it) }.filter { !it.isFail && !it.isComplete }
    }

    fun count(): Int = inProgress().size

    /** The level of the game saved last, 0 without one. */
    fun lastLevel(): Int = inProgress().maxByOrNull { it.updateTime }?.level ?: 0
}
