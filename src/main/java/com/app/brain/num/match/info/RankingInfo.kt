package com.app.brain.num.match.info

/**
 * 排行榜信息
 */
class RankingInfo {
    /**
     * 玩家名称
     */
    var name: String = ""

    /**
     * 玩家分数
     */
    var score: Long = 0
}
