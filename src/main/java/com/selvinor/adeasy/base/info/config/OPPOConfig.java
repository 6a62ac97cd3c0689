/*
 * Holds the OPPO platform's app ID and ad slots, and names the handler class that serves them.
 * addParameter builds each AdParameter through PlatformConfig.addInnerParameter, so the platform's
 * weight and group must be set before slots are added. The static Companion exposes the shared
 * app-description parameter key.
 */
package com.selvinor.adeasy.base.info.config;

import com.selvinor.adeasy.base.info.config.base.PlatformConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * OPPO广告配置
 *
 **/
public final class OPPOConfig extends PlatformConfig {
    /**
     * App广告描述
     */
    public static String PARAMETER_APP_DESC = "appDesc";

    /**
     * OPPO appID
     */
    public String appId = "";

    @Override
    public String getClassName() {
        // PlatformConfig.Companion.getClassName maps the "oppo" group key to this string by
        // creating a throwaway OPPOConfig.
        return "com.selvinor.adeasy.lib.oppo.OPPOHandler";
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
    public final OPPOConfig addParameter(String code, String type) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(type, "type");
        // Nothing is stored when this platform's weight is 0 or less, yet this is returned either
        // way so calls can be chained.
        addInnerParameter(code, type);
        return this;
    }


    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getPARAMETER_APP_DESC() {
            return OPPOConfig.PARAMETER_APP_DESC;
        }

    }

    @SuppressWarnings("unused")
    public static final OPPOConfig.Companion Companion = new OPPOConfig.Companion(null);
}
