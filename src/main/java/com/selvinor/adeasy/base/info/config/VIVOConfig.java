/*
 * Holds VIVO's media ID, which takes the place other platforms give to an app ID, plus the VIVO ad
 * slots, and names the handler class for the "vivo" group. Slots go through
 * PlatformConfig.addInnerParameter, which checks this config's weight and copies its current group
 * into each new AdParameter. The Companion reads the shared app-description key.
 */
package com.selvinor.adeasy.base.info.config;

import com.selvinor.adeasy.base.info.config.base.PlatformConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * VIVO广告配置
 *
 **/
public final class VIVOConfig extends PlatformConfig {

    /**
     * App广告描述
     */
    public static String PARAMETER_APP_DESC = "appDesc";


    /**
     * VIVO mediaID
     */
    public String mediaID = "";

    /**
     * 获取VIVO mediaID
     */
    @SuppressWarnings("unused")
    public final String getMediaID() {
        return mediaID;
    }

    /**
     * 设置VIVO mediaID
     */
    @SuppressWarnings("unused")
    public final void setMediaID(String mediaID) {
        Intrinsics.checkNotNullParameter(mediaID, "<set-?>");
        this.mediaID = mediaID;
    }

    @Override
    public String getClassName() {
        return "com.selvinor.adeasy.lib.vivo.VIVOHandler";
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
    public final VIVOConfig addParameter(String code, String type) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(type, "type");
        // Each slot is created with weight 1 and the type passed here.
        addInnerParameter(code, type);
        return this;
    }


    /**
     * Static accessor for PARAMETER_APP_DESC; that field is not final, so reassigning it changes
     * what this returns.
     */
    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getPARAMETER_APP_DESC() {
            return VIVOConfig.PARAMETER_APP_DESC;
        }
    }

    @SuppressWarnings("unused")
    public static final VIVOConfig.Companion Companion = new VIVOConfig.Companion(null);
}
