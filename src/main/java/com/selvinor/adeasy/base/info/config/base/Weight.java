/*
 * Base holding a group key and an integer weight, both with plain getters and setters; the weight
 * field defaults to 0 and setGroup rejects null.
 */
package com.selvinor.adeasy.base.info.config.base;

import kotlin.jvm.internal.Intrinsics;

public class Weight {

    public String group = "";
    public int weight;

    @SuppressWarnings("unused")
    public String getGroup() {
        return group;
    }

    @SuppressWarnings("unused")
    public void setGroup(String group) {
        Intrinsics.checkNotNullParameter(group, "<set-?>");
        this.group = group;
    }


    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

}
