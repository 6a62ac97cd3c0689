/*
 * Keeps a separate counter for each of four level types. type chooses which counter addLevel
 * increments and which one index reads.
 */
package cn.weltalia.app.no.war.info

class LevelConfigInfo {
    companion object {
        const val LEVEL_BASE = 0
        const val LEVEL_1 = 1
        const val LEVEL_2 = 2
        const val LEVEL_3 = 3
    }

    var type = LEVEL_BASE
    var lastType = LEVEL_BASE

    var levelBase: Int = 0
    var level1: Int = 0
    var level2: Int = 0
    var level3: Int = 0

    /**
     * Increments the selected counter first and then returns the new value, so a levelBase of 2
     * becomes 3 and 3 is returned. An unknown type changes nothing and returns 0.
     */
    fun addLevel(): Int {
        return when (type) {
            LEVEL_BASE -> {
                levelBase++
                levelBase
            }
            LEVEL_1 -> {
                level1++
                level1
            }
            LEVEL_2 -> {
                level2++
                level2
            }
            LEVEL_3 -> {
                level3++
                level3
            }
            else -> 0
        }
    }

    /**
     * Reads the counter for type without changing it, and gives 0 for an unknown type.
     */
    val index: Int get() {
        return when (type) {
            LEVEL_BASE -> {
                levelBase
            }
            LEVEL_1 -> {
                level1
            }
            LEVEL_2 -> {
                level2
            }
            LEVEL_3 -> {
                level3
            }
            else -> 0
        }
    }
}
