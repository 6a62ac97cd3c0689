/*
 * Describes one cell of the game grid: its value, its index, a state code, two alpha values and
 * drawing offsets. The allowed state codes live in the companion object.
 */
package com.app.brain.num.match.info

/**
 * 游戏矩阵元素信息
 */
class GameInfo {
    /**
     * 当前元素的值
     */
    var num = 0


    /**
     * 当前元素的索引
     */
    var index = 0


    /**
     * 元素的状态
     */
    var state = 0

    /**
     * 透明度
     */
    var fillAlpha = 0f

    /**
     * 透明度
     */
    var numAlpha = 0f

    /**
     * Codes for the state field. A new cell is at STATE_BASE because state defaults to 0.
     */
    companion object {
        /**
         * 基本状态,未选择的初始状态
         */
        const val STATE_BASE = 0

        /**
         * 选择状态
         */
        const val STATE_SELECT = 1

        /**
         * 完成状态
         */
        const val STATE_COMPLETE = 2

        /**
         * 删除状态
         */
        const val STATE_DELETE = 3
    }

    /**
     * 水平格子偏移量
     */
    var offsetX = 0f

    /**
     * 垂直格子偏移量
     */
    var offsetY = 0f
}
