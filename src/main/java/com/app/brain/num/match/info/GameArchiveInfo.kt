/*
 * A plain mutable record of one saved game: its level, score, remaining number additions, fail and
 * complete flags, timestamps and the list of grid cells.
 */
package com.app.brain.num.match.info

/**
 * 游戏存档信息
 */
class GameArchiveInfo {
    /**
     * 存档名称
     */
    var name: String = ""
    /**
     * 存档等级
     */
    var level: Int = 1
    /**
     * 剩余的添加数字次数
     */
    var addNumber = 4
    /**
     * 排行榜目标分数
     */
    var targetScore:Int = 0

    /**
     * 矩阵信息列表
     */
    var gameInfoList: MutableList<GameInfo> = ArrayList()

    /**
     * 提示数组
     */
    var tipArray: IntArray? = null

    /**
     * 存档分数
     */
    var score = 0

    /**
     * 是否失败
     */
    var isFail = false

    /**
     * 是否完成
     */
    var isComplete = false

    /**
     * Three Long timestamps that start at 0; nothing in this class sets or compares them.
     */
    var updateTime: Long = 0
    var createTime: Long = 0
    var completeTime: Long = 0
    var scoreTipDate: String? = null
}
