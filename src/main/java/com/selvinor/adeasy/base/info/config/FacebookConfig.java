/*
 * Ties the Facebook platform config to its handler class, named by a fully qualified string.
 */
package com.selvinor.adeasy.base.info.config;

import com.selvinor.adeasy.base.info.config.base.PlatformConfig;

/**
 * Facebook广告配置
 *
 **/
public final class FacebookConfig extends PlatformConfig {

    @Override
    public String getClassName() {
        return "com.selvinor.adeasy.lib.facebook.FacebookHandler";
    }
}
