/*
 * Callback that receives the view's cube model after each change.
 */
package com.eldelor.rubikscube.repack;

/**
 * Told on the main thread each time an AnimCubeView's model changes; receives the 6 x 9 model.
 */
public interface CubeModelListener {
    void onCubeModelUpdate(int[][] model);
}
