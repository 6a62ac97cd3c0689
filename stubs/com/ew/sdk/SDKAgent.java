/*
 * Stand-in for the ew SDK's agent (com.ew.sdk.SDKAgent): its online parameters come from a server that
 * can't be had here, so no parameter is served and getOnlineParam answers null.
 */
package com.ew.sdk;

public class SDKAgent {
    public static String getOnlineParam(String key) {
        return null;
    }
}
