package com.eldelor.rubikscube.repack;

/**
 * Runnable that passes its AnimCubeView to AnimCubeView.redraw when run.
 */
final class CubeRefresher implements Runnable {
    private AnimCubeView cubeView;

    CubeRefresher(AnimCubeView animCubeView) {
        cubeView = animCubeView;
    }

    @Override
    public void run() {
        AnimCubeView.redraw(cubeView);
    }
}
