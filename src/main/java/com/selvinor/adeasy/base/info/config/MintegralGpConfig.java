/*
 * Ties the Mintegral GP config to its handler, in a package apart from the plain Mintegral one.
 */
package com.selvinor.adeasy.base.info.config;

import com.selvinor.adeasy.base.info.config.base.PlatformConfig;

/**
 * Mintegral GP广告配置
 *
 **/
public final class MintegralGpConfig extends PlatformConfig {

    @Override
    public String getClassName() {
        return "com.selvinor.adeasy.lib.mintegral.gp.MintegralGpHandler";
    }
}
