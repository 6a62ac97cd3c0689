package cn.weltalia.app.no.war.info

/**
 * One board in play: the answer (1 filled, 0 empty) and the player's marks (0 unset, 1 filled,
 * -1 crossed), both sizeRow by sizeCol.
 */
class SudokuInfo {
    var code: String = ""
    var data: Array<IntArray> = arrayOf()
    var userData: Array<IntArray> = arrayOf()
    var sizeRow: Int = 0
    var sizeCol: Int = 0

    fun maxSize(): Int = maxOf(sizeRow, sizeCol)
}
