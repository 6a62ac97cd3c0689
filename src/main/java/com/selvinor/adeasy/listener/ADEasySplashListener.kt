package com.selvinor.adeasy.listener

interface ADEasySplashListener {

    /** Called once per splash request: true after a shown splash closes, false when none showed. */
    fun onFinish(result: Boolean)
}
