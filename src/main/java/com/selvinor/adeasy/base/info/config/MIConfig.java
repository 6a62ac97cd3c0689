package com.selvinor.adeasy.base.info.config;

import com.selvinor.adeasy.base.info.config.base.PlatformConfig;

import kotlin.jvm.internal.Intrinsics;

/**
 * MI广告配置
 *
 **/
public final class MIConfig extends PlatformConfig {

    /**
     * MI appID
     */
    public String appId = "";

    /**
     * The group is set here, before any code is added, because addInnerParameter copies it.
     */
    public MIConfig() {
        setGroup("mi");
    }

    @Override
    public String getClassName() {
        return "com.selvinor.adeasy.lib.mi.MIHandler";
    }

    @SuppressWarnings("unused")
    public final String getAppId() {
        return appId;
    }

    @SuppressWarnings("unused")
    public final void setAppId(String appId) {
        Intrinsics.checkNotNullParameter(appId, "<set-?>");
        this.appId = appId;
    }

    /**
     * 添加广告参数
     *
     * @param code   广告代码位
     * @param type   广告类型
     * @return 当前配置
     */
    @SuppressWarnings("unused")
    public final MIConfig addParameter(String code, String type) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(type, "type");
        addInnerParameter(code, type);
        return this;
    }
}
