/*
 * Describes one ad slot: its code, its type (default "video"), an optional name, a weight
 * defaulting to 1 and an optional map of extra string parameters. The group lives in the inherited
 * Weight field, which PlatformConfig.addInnerParameter fills from the owning platform.
 */
package com.selvinor.adeasy.base.info.config.base;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告参数信息
 *
 **/
public final class AdParameter extends Weight {


    public String code = "";
    public String type = "video";
    public String name;
    public int weight = 1;
    public Map<String, String> parameter;

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        Intrinsics.checkNotNullParameter(code, "<set-?>");
        this.code = code;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }


    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    /**
     * 其他私有参数
     *
     * @param key        参数key
     * @param defaultStr 没有任何参数时返回的值
     */
    public final String getParameter(String key, String defaultStr) {
        Intrinsics.checkNotNullParameter(key, "key");
        // defaultStr is returned only when no map exists or it is empty; once any entry is set, a
        // missing key gives the map's get result, which is null for the LinkedHashMap created
        // below.
        if (parameter == null || parameter.isEmpty()) return defaultStr;
        return parameter.get(key);
    }

    public final void setParameter(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        if (parameter == null) {
            // Created on first write; LinkedHashMap keeps entries in insertion order.
            parameter = new LinkedHashMap<>();
        }
        parameter.put(key, value);
    }

    public final Map<String, String> getParameter() {
        return parameter;
    }

    public final void setParameter(Map<String, String> parameter) {
        // Replaces the map wholesale and may set it to null.
        this.parameter = parameter;
    }

}
