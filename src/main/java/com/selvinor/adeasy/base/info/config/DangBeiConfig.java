/*
 * Ties the DangBei platform config to its handler by a plain fully qualified class name.
 */
package com.selvinor.adeasy.base.info.config;

import com.selvinor.adeasy.base.info.config.base.PlatformConfig;

/**
 * DangBei广告配置
 *
 **/
public final class DangBeiConfig extends PlatformConfig {

    @Override
    public String getClassName() {
        return "com.selvinor.adeasy.lib.dangbei.DangBeiHandler";
    }
}
