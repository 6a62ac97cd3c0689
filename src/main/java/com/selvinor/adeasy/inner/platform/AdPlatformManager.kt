package com.selvinor.adeasy.inner.platform

import android.app.Application
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.listener.ADInitListener
import com.selvinor.adeasy.base.utils.ADEasyLogUtil

/**
 * The process-wide side of the registered platforms: each platform's handler class gets its
 * static init(Application) called once.
 */
class AdPlatformManager private constructor() {

    companion object {
        val instance = AdPlatformManager()
    }

    private val adConfig = AdConfig.adConfig
    private val initGroups = mutableSetOf<String>()
    private var initListener: ADInitListener? = null

    fun setInitListener(listener: ADInitListener) {
        initListener = listener
    }

    fun initPlatform(context: Application, group: String) {
        if (initGroups.contains(group)) {
            return
        }
        val className = adConfig.getAppConfig(group)?.className ?: return
        val success = try {
            Class.forName(className).getMethod("init", Application::class.java).invoke(null, context)
            true
        } catch (e: NoSuchMethodException) {
            true
        } catch (e: Exception) {
            ADEasyLogUtil.exception(e)
            false
        }
        if (success) {
            initGroups.add(group)
        }
        ADEasyLogUtil.i("[initPlatform]:$group,$success")
        initListener?.onInit(group, success)
    }

    fun exit() {
        initGroups.clear()
    }

    /** Which registered slot a code belongs to, for the logs. */
    fun getErrorMessage(code: String): String {
        adConfig.appConfigs.values.forEach { config ->
            config.parameterList.forEach {
                if (it.code == code) {
                    return "${it.group}:${it.type}:$code"
                }
            }
        }
        return "unknown code:$code"
    }

    /** The number of registered slots of a type, for the logs. */
    fun getAdCount(type: String): Int {
        return adConfig.appConfigs.values.sumOf { it.parameterValues(type).size }
    }
}
