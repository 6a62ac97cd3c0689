/*
 * Mutable drawing state for one rectangle, plus a list of per-entry states.
 */
package cn.weltalia.app.no.war.info

class GameRectInfo {
    var x: Float = 0F
    var y: Float = 0F
    var scale: Float = 0F
    var alpha: Float = 0F

    var stateArray: MutableList<State> = ArrayList()

    fun alphaInt(): Int {
        return (alpha * 0xFF).toInt()
    }

    /**
     * As an inner class, each State keeps a reference to its GameRectInfo.
     */
    inner class State {
        var isTinting: Boolean = true
        var num: Int = 0
    }

}
