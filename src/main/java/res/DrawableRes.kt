/*
 * Holds the R.drawable ids of the confetti frames, the two trophy states, the particle and the
 * right-side background, so callers reach them through one object rather than through R.
 */
package res

import com.app.brain.num.match.R

/** Bitmaps that the number-match views decode. */
object DrawableRes {
    val confetti1 = R.drawable.nm_confetti1
    val confetti2 = R.drawable.nm_confetti2
    val confetti3 = R.drawable.nm_confetti3
    val confetti4 = R.drawable.nm_confetti4
    val rightBg = R.drawable.nm_right_bg
    val trophyOn = R.drawable.nm_trophy_on
    val trophyOff = R.drawable.nm_trophy_off
    val particle = R.drawable.nm_particle
}
