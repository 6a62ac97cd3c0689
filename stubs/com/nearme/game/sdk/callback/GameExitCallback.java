/* Stand-in for the OPPO game SDK's exit callback, for compilation only (off the run-time class path). */
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
