/*
 * Ties the GDT platform config to its handler through a fully qualified class name string.
 */
package com.selvinor.adeasy.base.info.config;

import com.selvinor.adeasy.base.info.config.base.PlatformConfig;

/**
 * GDT广告配置
 *
 **/
public final class GDTConfig extends PlatformConfig {

    @Override
    public String getClassName() {
        return "com.selvinor.adeasy.lib.gdt.GDTHandler";
    }
}
