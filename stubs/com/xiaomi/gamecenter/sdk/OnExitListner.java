/* Stand-in for the Mi game centre SDK's exit listener (the SDK's own spelling): gets the exit dialog's answer. */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
