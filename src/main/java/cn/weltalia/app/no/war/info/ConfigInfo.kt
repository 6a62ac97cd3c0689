package cn.weltalia.app.no.war.info

/**
 * The asset local.config: the data version, the resource zips to extract and the level boards,
 * each named by its level code, a board being rows of 1 (filled) and 0 (empty).
 */
class ConfigInfo {
    var version: Int = 0
    var resZipList: List<String> = ArrayList()
    var itemList: List<Item> = ArrayList()

    class Item {
        var name: String = ""
        var data: Array<IntArray> = arrayOf()
        var lockType: Int = 0
        var showAt: Long = 0
        var nameMap: Map<String, String> = HashMap()
    }
}
