/*
 * Ties the OM platform config to its handler by a fully qualified class name string.
 */
package com.selvinor.adeasy.base.info.config;

import com.selvinor.adeasy.base.info.config.base.PlatformConfig;

/**
 * OM广告配置
 *
 **/
public final class OMConfig extends PlatformConfig {

    @Override
    public String getClassName() {
        return "com.selvinor.adeasy.lib.om.OMHandler";
    }
}
