/* Stand-in for the Mi game centre SDK's init listener: told when MiCommplatform.Init has finished. */
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> unchecks, int code);

    void onMiSplashEnd();
}
