/*
 * A Handler bound to the given looper that routes the view's message codes: 2424 to
 * handleMainThreadMessage and 4242 to the static animationEnded.
 */
package com.eldelor.rubikscube.repack;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MainThreadHandler extends Handler {
    private AnimCubeView cubeView;

    MainThreadHandler(AnimCubeView animCubeView, Looper looper) {
        super(looper);
        cubeView = animCubeView;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 2424:
                cubeView.handleMainThreadMessage();
                return;
            case 4242:
                AnimCubeView.animationEnded();
                return;
            default:
                // Any other code is ignored, with a warning only when the view is debuggable.
                CubeMathUtil.logWarning("AnimCube", "Unknown message in main thread handler", cubeView.isDebuggable);
                return;
        }
    }
}
