package com.app.ad.info;

/** One ad as the ad layer reports it: its code (unit id), type (banner, interstitial, video) and platform. */
public class AdInfo {
    private String code;
    private String type;
    private String platform;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
