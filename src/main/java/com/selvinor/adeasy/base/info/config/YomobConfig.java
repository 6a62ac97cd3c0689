/*
 * Holds Yomob's app ID and distribution channel, the Yomob ad slots, and a fixed table from store
 * channel names to numeric channel codes. getClassName names an SDK class rather than an adeasy
 * handler. Companion.getChannelNum looks a name up in that table, so a caller can turn a channel
 * string such as the one held here into its code.
 */
package com.selvinor.adeasy.base.info.config;

import com.selvinor.adeasy.base.info.config.base.PlatformConfig;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

/**
 * Yomob广告配置
 *
 **/
public final class YomobConfig extends PlatformConfig {

    /**
     * Yomob appID
     */
    public String appId = "";

    /**
     * Channel
     */
    public String channel = "";


    @Override
    public String getClassName() {
        // Unlike the other configs here, this names a class outside com.selvinor.adeasy.lib rather
        // than a handler in that package.
        return "com.soulgame.sgsdk.tgsdklib.TGSDK";
    }


    /**
     * 获取Yomob appId
     */
    @SuppressWarnings("unused")
    public final String getAppId() {
        return appId;
    }

    /**
     * 设置Yomob appId
     */
    @SuppressWarnings("unused")
    public final void setAppId(String appId) {
        Intrinsics.checkNotNullParameter(appId, "<set-?>");
        this.appId = appId;
    }

    @SuppressWarnings("unused")
    public final String getChannel() {
        return channel;
    }


    /**
     * Unlike setAppId this does no null check, so channel can become null.
     */
    @SuppressWarnings("unused")
    public final void setChannel(String channel) {
        this.channel = channel;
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
    public final YomobConfig addParameter(String code, String type) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(type, "type");
        // Added only while this platform's weight is above 0.
        addInnerParameter(code, type);
        return this;
    }

    public static final class Companion {


        public Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Exact, case-sensitive lookup: getChannelNum("MI") gives "10009", while "mi" or an
         * unknown name gives null. A null argument is rejected by the check before any lookup.
         */
        public final String getChannelNum(String channel) {
            Intrinsics.checkNotNullParameter(channel, "channel");
            if (YomobConfig.ChannelNum.containsKey(channel)) {
                return YomobConfig.ChannelNum.get(channel);
            }
            return null;
        }

    }

    /**
     * Built once at class load by Kotlin's mapOf, giving a read-only map. Keys are case-sensitive
     * and values are not unique: "Ali" and "WanDouJia" both map to "10037".
     */
    public static final Map<String, String> ChannelNum = MapsKt.mapOf(
            TuplesKt.to("Ali", "10037")
            , TuplesKt.to("AppChina", "10021")
            , TuplesKt.to("BaiDu", "10041")
            , TuplesKt.to("Cool", "10054")
            , TuplesKt.to("Google", "10035")
            , TuplesKt.to("HuaWei", "10029")
            , TuplesKt.to("MI", "10009")
            , TuplesKt.to("360", "10010")
            , TuplesKt.to("PP", "10003")
            , TuplesKt.to("QQ", "10040")
            , TuplesKt.to("TapTap", "10053")
            , TuplesKt.to("WanDouJia", "10037")
            , TuplesKt.to("ZS91", "10004"));


    /**
     * Companion is initialised after ChannelNum, but getChannelNum reads the map only when called,
     * so this order has no effect.
     */
    @SuppressWarnings("unused")
    public static final YomobConfig.Companion Companion = new YomobConfig.Companion(null);

}
