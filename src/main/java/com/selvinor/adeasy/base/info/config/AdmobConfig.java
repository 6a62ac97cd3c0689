/*
 * Ties the Admob platform config to its handler by a fully qualified class name held as a plain
 * string.
 */
package com.selvinor.adeasy.base.info.config;

import com.selvinor.adeasy.base.info.config.base.PlatformConfig;

/**
 * Admob广告配置
 *
 **/
public final class AdmobConfig extends PlatformConfig {

    @Override
    public String getClassName() {
        return "com.selvinor.adeasy.lib.admob.AdmobHandler";
    }
}
