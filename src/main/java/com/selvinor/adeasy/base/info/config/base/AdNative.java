/*
 * Describes one native-ad entry: a name, a tag defaulting to "any", a weight defaulting to 1, and
 * its own list of AdParameter slots. Unlike PlatformConfig.addParameter, addParameter here appends
 * every parameter whatever its weight.
 */
package com.selvinor.adeasy.base.info.config.base;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告配置信息
 *
 **/
public final class AdNative extends Weight {

    public String name;
    public String tag = "any";
    /**
     * Shadows Weight.weight; getWeight and setWeight use this field, so code reading the field
     * directly through a Weight reference sees Weight's own value instead.
     */
    public int weight = 1;
    public final List<AdParameter> parameterList = new ArrayList<>();

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final List<AdParameter> getParameterList() {
        return parameterList;
    }


    /**
     * 原生广告权重
     */
    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    /**
     * 原生广告 tag
     */
    public final String getTag() {
        return tag;
    }

    public final void setTag(String tag) {
        Intrinsics.checkNotNullParameter(tag, "<set-?>");
        this.tag = tag;
    }

    /**
     * 添加原生广告参数
     */
    public final void addParameter(AdParameter parameter) {
        Intrinsics.checkNotNullParameter(parameter, "parameter");
        parameterList.add(parameter);
    }

}
