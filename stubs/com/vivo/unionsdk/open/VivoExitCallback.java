/* Stand-in for the vivo union SDK's exit callback, for compilation only (off the run-time class path). */
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitConfirm();

    void onExitCancel();
}
