/*
 * Holds the Vungle app ID and ad slots, and names the Vungle handler class. Adding a slot depends
 * on this config's weight being above 0 at the time of the call, since
 * PlatformConfig.addInnerParameter checks it.
 */
package com.selvinor.adeasy.base.info.config;

import com.selvinor.adeasy.base.info.config.base.PlatformConfig;

import kotlin.jvm.internal.Intrinsics;

/**
 * Vungle广告配置
 *
 **/
public final class VungleConfig extends PlatformConfig {

    /**
     * Vungle appID
     */
    public String appId = "";


    @Override
    public String getClassName() {
        return "com.selvinor.adeasy.lib.vungle.VungleHandler";
    }


    /**
     * 获取Vungle appId
     */
    @SuppressWarnings("unused")
    public final String getAppId() {
        return appId;
    }

    /**
     * 设置Vungle appId
     */
    @SuppressWarnings("unused")
    public final void setAppId(String appId) {
        // Rejects null by throwing; pass an empty string to clear the ID.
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
    public final VungleConfig addParameter(String code, String type) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(type, "type");
        // Slots take the config's group as it is now; changing the group later leaves already
        // added slots unchanged.
        addInnerParameter(code, type);
        return this;
    }

}
