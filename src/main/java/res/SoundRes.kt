package res

import com.app.brain.num.match.R

/**
 * Raw sound ids. The upper-case names are the game screen's events; each is one of the ten sounds
 * that NumberMatchActivity loads, since SoundPoolPlayer plays only loaded sounds.
 */
object SoundRes {
    val bgm = R.raw.nm_bgm
    val click = R.raw.click
    val load = R.raw.nm_load
    val swipe = R.raw.nm_swipe
    val exp = R.raw.nm_exp
    val pass = R.raw.nm_pass
    val fail = R.raw.nm_fail
    val long_combo = R.raw.nm_long_combo
    val combo = R.raw.nm_combo
    val line = R.raw.nm_line
    val hide = R.raw.nm_hide

    val CLICK = click
    val SELECT = click
    val TIP = exp
    val ERROR = fail
    val MISMATCH = fail
    val TOOL_USE = load
    val ADD_NUMBER = swipe
    val MATCH = hide
    val SUCCESS = pass
}
