/*
 * Ties the Baidu platform config to its handler through a fully qualified class name string.
 */
package com.selvinor.adeasy.base.info.config;

import com.selvinor.adeasy.base.info.config.base.PlatformConfig;

/**
 * Baidu广告配置
 *
 **/
public final class BaiduConfig extends PlatformConfig {

    @Override
    public String getClassName() {
        return "com.selvinor.adeasy.lib.baidu.BaiduHandler";
    }
}
