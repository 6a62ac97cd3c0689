/*
 * Holds the OneWay app ID and ad slots, and names two handler classes: one for ordinary slots and
 * one for native ads. Slots added through addParameter take this config's group as it is at the
 * moment they are added.
 */
package com.selvinor.adeasy.base.info.config;

import com.selvinor.adeasy.base.info.config.base.PlatformConfig;

import kotlin.jvm.internal.Intrinsics;

/**
 * OneWay广告配置
 *
 **/
public final class OneWayConfig extends PlatformConfig {

    /**
     * OneWay appID
     */
    public String appId = "";


    @Override
    public String getClassName() {
        return "com.selvinor.adeasy.lib.oneway.OneWayHandler";
    }

    @Override
    public String getNativeClassName() {
        // Overrides the base empty string, so
        // PlatformConfig.Companion.getNativeClassName("oneWay") yields a class name instead of "".
        return "com.selvinor.adeasy.lib.oneway.NativeHandler";
    }


    /**
     * 获取 OneWay appId
     */
    @SuppressWarnings("unused")
    public final String getAppId() {
        return appId;
    }

    /**
     * 设置 OneWay appId
     */
    @SuppressWarnings("unused")
    public final void setAppId(String appId) {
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
    public final OneWayConfig addParameter(String code, String type) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(type, "type");
        // With weight 0 or less nothing is stored, but this is still returned.
        addInnerParameter(code, type);
        return this;
    }

}
