package cn.weltalia.app.no.war.database

/**
 * One row of the tb_image table: a level board, keyed by its level code.
 */
class TbImageObj {
    companion object {
        const val TYPE_1 = 1
    }

    var code: String = ""
    var data: String = ""
    var nameMap: String = ""
    var isBuy: Boolean = false
    var lockType: Int = 0
    var version: Int = 0
    var isLocal: Boolean = false
    var isFinish: Boolean = false
    var maxSize: Int = 0
    var type: Int = TYPE_1
    var showAt: Long = 0
    var createAt: Long = 0
    var changeAt: Long = 0
}
