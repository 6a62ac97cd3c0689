/*
 * Stand-in for the Mi game centre SDK's signed-in account (com.xiaomi.gamecenter.sdk.entry.MiAccountInfo),
 * handed to OnLoginProcessListener after a login through the MiCommplatform stand-in.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
    private final String uid;
    private final String sessionId;

    public MiAccountInfo(String uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }
}
