/*
 * Ties the Mintegral platform config to its handler, named by a fully qualified class name string.
 */
package com.selvinor.adeasy.base.info.config;

import com.selvinor.adeasy.base.info.config.base.PlatformConfig;

/**
 * Mintegral广告配置
 *
 **/
public final class MintegralConfig extends PlatformConfig {

    @Override
    public String getClassName() {
        return "com.selvinor.adeasy.lib.mintegral.MintegralHandler";
    }
}
