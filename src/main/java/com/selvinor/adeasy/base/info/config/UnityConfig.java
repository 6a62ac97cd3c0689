/*
 * Holds the Unity app ID and ad slots, and names the handler class that PlatformConfig.Companion
 * resolves for the "unity" group. It adds no native handler, so getNativeClassName keeps the base
 * empty string.
 */
package com.selvinor.adeasy.base.info.config;

import com.selvinor.adeasy.base.info.config.base.PlatformConfig;

import kotlin.jvm.internal.Intrinsics;

/**
 * Unity广告配置
 *
 **/
public final class UnityConfig extends PlatformConfig {

    /**
     * Unity appID
     */
    public String appId = "";

    @Override
    public String getClassName() {
        return "com.selvinor.adeasy.lib.unity.UnityHandler";
    }


    /**
     * 获取 appId
     */
    @SuppressWarnings("unused")
    public final String getAppId() {
        return appId;
    }

    /**
     * 设置 appId
     */
    @SuppressWarnings("unused")
    public final void setAppId(String appId) {
        // Rejects null by throwing; an empty string is accepted and is also the default.
        Intrinsics.checkNotNullParameter(appId, "<set-?>");
        this.appId = appId;
    }

    /**************************************************************
     * Function
     **************************************************************/

    /**
     * 添加广告参数
     *
     * @param code   广告代码位
     * @param type   广告类型
     * @return 当前配置
     */
    @SuppressWarnings("unused")
    public final UnityConfig addParameter(String code, String type) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(type, "type");
        // Each call appends a new slot, so adding the same code twice gives two entries, and
        // findParameter returns the first.
        addInnerParameter(code, type);
        return this;
    }

}
