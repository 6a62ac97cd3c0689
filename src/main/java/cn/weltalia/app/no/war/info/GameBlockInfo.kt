/*
 * Mutable drawing state for one block: position, scale, two opacities and two flags.
 */
package cn.weltalia.app.no.war.info

class GameBlockInfo {
    var x: Float = 0F
    var y: Float = 0F

    var alpha: Float = 0F
    var alphaBg: Float = 0F

    var scale: Float = 0F

    var isFilling: Boolean = false

    var isRight: Boolean = true

    /**
     * Maps 0..1 to 0..255 with truncation, so an alpha of 0.5 gives 127.
     */
    fun alphaInt(): Int {
        return (alpha * 0xFF).toInt()
    }

    fun alphaBgInt(): Int {
        return (alphaBg * 0xFF).toInt()
    }
}
