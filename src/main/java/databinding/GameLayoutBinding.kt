/*
 * Holds typed references to the views of the game layout, each found once by id under root when
 * the binding is built. Callers then use these fields instead of calling findViewById again. The
 * binding itself does no inflating and keeps no state beyond the view references. The custom view
 * types come from the canvas and ui packages, so callers get their own methods without a cast.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.brain.num.match.R
import com.app.brain.num.match.canvas.GameView
import com.app.brain.num.match.canvas.ScoreAnimView
import com.app.brain.num.match.ui.GameToolsButton
import com.app.brain.num.match.ui.ImageRedDotView
import com.app.brain.num.match.ui.LevelPanelView
import com.app.brain.num.match.ui.TargetScoreTipView

/** Views of layout nm_game_layout, merged into GameLayout. */
class GameLayoutBinding private constructor(val root: View) {
    /**
     * Each field is resolved in the constructor, so every id below must be present under root
     * before bind is called.
     */
    val gameView: GameView = root.findViewById(R.id.gameView)
    val pairScoreView: ScoreAnimView = root.findViewById(R.id.pairScoreView)
    val tipChecker: TargetScoreTipView = root.findViewById(R.id.tipChecker)
    val btRanking: ImageRedDotView = root.findViewById(R.id.btRanking)
    val btTip: GameToolsButton = root.findViewById(R.id.btTip)
    val btAddNumber: GameToolsButton = root.findViewById(R.id.btAddNumber)
    /**
     * Fields typed plain View give callers only the View API, such as click listeners and
     * visibility.
     */
    val btGameTools: View = root.findViewById(R.id.btGameTools)
    val btHint: View = root.findViewById(R.id.btHint)
    val btPause: View = root.findViewById(R.id.btPause)
    val levelPanel: LevelPanelView = root.findViewById(R.id.levelPanel)
    val tvLevel: TextView = root.findViewById(R.id.tvLevel)
    val tvScore: TextView = root.findViewById(R.id.tvScore)
    val tvTargetLabel: TextView = root.findViewById(R.id.tvTargetLabel)
    val tvTargetValue: TextView = root.findViewById(R.id.tvTargetValue)
    val tvLevelIntro: TextView = root.findViewById(R.id.tvLevelIntro)
    val targetPanel: View = root.findViewById(R.id.targetPanel)
    val fadeView: View = root.findViewById(R.id.fadeView)
    val overlay: View = root.findViewById(R.id.overlay)
    val ivGameHand: ImageView = root.findViewById(R.id.ivGameHand)

    /**
     * The constructor is private, so bind is the only way to build this binding.
     */
    companion object {
        fun bind(view: View): GameLayoutBinding = GameLayoutBinding(view)
    }
}
