package com.selvinor.adeasy.base.listener

/**
 * Told the result of each platform's initialisation.
 */
interface ADInitListener {

    fun onInit(group: String, isSuccess: Boolean)
}
