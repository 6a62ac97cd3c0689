/*
 * Base for each ad platform's settings: a group key, a weight, and the ordered list of AdParameter
 * slots the platform serves. Subclasses supply the handler class name and add slots through
 * addInnerParameter, which accepts slots only while the platform's weight is above 0 and stamps
 * each with the platform's current group, so setGroup and initWeight must come before any slot is
 * added. Consumers read slots back with parameterValues, filtered by type, or with findParameter
 * by code. The static Companion turns a group key into a handler class name by creating a
 * throwaway config for that platform.
 */
package com.selvinor.adeasy.base.info.config.base;

import com.selvinor.adeasy.base.info.config.AdmobConfig;
import com.selvinor.adeasy.base.info.config.BaiduConfig;
import com.selvinor.adeasy.base.info.config.ByteDanceConfig;
import com.selvinor.adeasy.base.info.config.DangBeiConfig;
import com.selvinor.adeasy.base.info.config.FacebookConfig;
import com.selvinor.adeasy.base.info.config.GDTConfig;
import com.selvinor.adeasy.base.info.config.MIConfig;
import com.selvinor.adeasy.base.info.config.MintegralConfig;
import com.selvinor.adeasy.base.info.config.MintegralGpConfig;
import com.selvinor.adeasy.base.info.config.OMConfig;
import com.selvinor.adeasy.base.info.config.OPPOConfig;
import com.selvinor.adeasy.base.info.config.OneWayConfig;
import com.selvinor.adeasy.base.info.config.UnityConfig;
import com.selvinor.adeasy.base.info.config.VIVOConfig;
import com.selvinor.adeasy.base.info.config.YomobConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台配置信息，主要注意的是当前组别配置，权重必须大于 0 才能设置 List 中的某个
 * 广告集
 *
 **/
public abstract class PlatformConfig extends Weight {

    /**
     * 横竖屏参数
     */
    public static String PARAMETER_ORIENTATION = "orientation";


    /**
     * Kept in insertion order; both add methods append, nothing here removes entries, and
     * parameterValues() hands out this same list.
     */
    public final List<AdParameter> parameterList = new ArrayList<>();
    /**
     * Default group key, matching the "gdt" case in Companion.getClassName. This field and weight
     * shadow the ones in Weight, which is why the getters and setters are overridden to use them.
     */
    public String group = "gdt";
    public int weight = 1;

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public void setGroup(String group) {
        Intrinsics.checkNotNullParameter(group, "<set-?>");
        this.group = group;
    }

    /**
     * Each concrete config returns a fixed string, which Companion.getClassName uses to map group
     * keys.
     */
    abstract public String getClassName();

    /**
     * An empty string means the platform has no native handler; Companion.getNativeClassName
     * passes it through and keeps null for unknown groups.
     */
    public String getNativeClassName() {
        return "";
    }

    /**
     * 平台权重 权重
     */
    @Override
    public int getWeight() {
        return weight;
    }


    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * 设置平台权重
     *
     * @param weight int 权重
     * @return PlatformConfig 返回平台配置
     */
    @SuppressWarnings("unused")
    public final PlatformConfig initWeight(int weight) {
        // Goes through the overridable setWeight so the field declared here is the one changed.
        setWeight(weight);
        return this;
    }

    /**
     * 添加广告参数
     */
    public final PlatformConfig addParameter(AdParameter parameter) {
        Intrinsics.checkNotNullParameter(parameter, "parameter");
        // Slots with weight 0 or less are skipped without error, yet this is still returned for
        // chaining.
        if (parameter.getWeight() > 0) {
            parameterList.add(parameter);
        }
        return this;
    }


    /**
     * 为当前平台添加基础广告
     *
     * @param code 代码位
     * @param type 广告位类型
     * @return PlatformConfig 平台配置
     */
    public final PlatformConfig addInnerParameter(String code, String type) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(type, "type");
        // Checks the platform's weight, not a slot's: with initWeight(0) called first,
        // addInnerParameter("123", "video") stores nothing. Lowering the weight later does not
        // remove slots already added.
        if (this.getWeight() > 0) {
            AdParameter parameter = new AdParameter();
            parameter.setCode(code);
            parameter.setType(type);
            parameter.setWeight(1);
            // Copies the group as it is now; a later setGroup on the platform is not reflected in
            // this slot.
            parameter.setGroup(this.getGroup());
            parameterList.add(parameter);
        }
        return this;
    }

    public final List<AdParameter> parameterValues() {
        return parameterList;
    }

    /**
     * 根据 types 返回 List<AdParameter>
     */
    public final List<AdParameter> parameterValues(String... types) {
        Intrinsics.checkNotNullParameter(types, "types");
        // The merge flag is read from the global AdConfig on every call, so results can change
        // between calls without this config changing.
        boolean isMerge = AdConfig.Companion.getAdConfig().getBaseCtrl().isMergeInterstitial();
        List<AdParameter> list = new ArrayList<>();
        for (AdParameter value : parameterList) {
            for (String type : types) {
                // Merging lets an "ins_video" slot answer a request for "ins": with merging on,
                // slots of types ins_video and video, and types ("ins"), only the ins_video slot
                // is returned. Each matching slot and type pair adds once, so passing "ins" twice,
                // or "ins" with "ins_video" while merging, lists the same slot twice.
                if (Intrinsics.areEqual(value.getType(), type) || (isMerge && Intrinsics.areEqual(value.getType(), "ins_video") && Intrinsics.areEqual(type, "ins"))) {
                    list.add(value);
                }
            }
        }

        return list;
    }

    public final AdParameter findParameter(String code) {
        // Returns the first slot whose code matches, or null for a null code or no match.
        if (code == null) {
            return null;
        }
        for (AdParameter value : parameterList) {
            if (Intrinsics.areEqual(value.getCode(), code)) {
                return value;
            }
        }
        return null;
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getPARAMETER_ORIENTATION() {
            return PlatformConfig.PARAMETER_ORIENTATION;
        }

        /**
         * Case-sensitive group key to handler class name; null or any key not listed gives null.
         * Each case builds a new config just to call its getClassName.
         */
        public final String getClassName(String group) {
            if (group == null) {
                return null;
            }
            switch (group) {
                case "adMob":
                    return new AdmobConfig().getClassName();
                case "dangBei":
                    return new DangBeiConfig().getClassName();
                case "oneWay":
                    return new OneWayConfig().getClassName();
                case "facebook":
                    return new FacebookConfig().getClassName();
                case "byteDance":
                    return new ByteDanceConfig().getClassName();
                case "gdt":
                    return new GDTConfig().getClassName();
                case "mi":
                    return new MIConfig().getClassName();
                case "baidu":
                    return new BaiduConfig().getClassName();
                case "vivo":
                    return new VIVOConfig().getClassName();
                case "omSdk":
                    return new OMConfig().getClassName();
                case "unity":
                    return new UnityConfig().getClassName();
                case "yomob":
                    return new YomobConfig().getClassName();
                case "oppo":
                    return new OPPOConfig().getClassName();
                case "mintegral":
                    return new MintegralConfig().getClassName();
                case "mintegral_gp":
                    return new MintegralGpConfig().getClassName();
                default:
                    return null;
            }
        }

        /**
         * For platforms that keep the base getNativeClassName this yields the empty string, while
         * null still marks a null or unlisted group.
         */
        public final String getNativeClassName(String group) {
            if (group == null) {
                return null;
            }
            switch (group) {
                case "adMob":
                    return new AdmobConfig().getNativeClassName();
                case "dangBei":
                    return new DangBeiConfig().getNativeClassName();
                case "oneWay":
                    return new OneWayConfig().getNativeClassName();
                case "facebook":
                    return new FacebookConfig().getNativeClassName();
                case "byteDance":
                    return new ByteDanceConfig().getNativeClassName();
                case "gdt":
                    return new GDTConfig().getNativeClassName();
                case "mi":
                    return new MIConfig().getNativeClassName();
                case "baidu":
                    return new BaiduConfig().getNativeClassName();
                case "vivo":
                    return new VIVOConfig().getNativeClassName();
                case "omSdk":
                    return new OMConfig().getNativeClassName();
                case "unity":
                    return new UnityConfig().getNativeClassName();
                case "yomob":
                    return new YomobConfig().getNativeClassName();
                case "oppo":
                    return new OPPOConfig().getNativeClassName();
                case "mintegral":
                    return new MintegralConfig().getNativeClassName();
                case "mintegral_gp":
                    return new MintegralGpConfig().getNativeClassName();
                default:
                    return null;
            }
        }

    }

    /**
     * Built through the marker constructor, which only delegates to the no-argument one.
     */
    public static final Companion Companion = new Companion(null);
}
