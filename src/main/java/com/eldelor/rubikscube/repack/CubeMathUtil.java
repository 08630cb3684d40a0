/*
 * Static helpers for the cube view: in-place arithmetic on 3-element double vectors, a color
 * darkener, a debug-gated warning logger and a row-by-row copy of int grids. Every vector method
 * writes into its first array argument and returns that array, so calls can be chained, and inputs
 * are overwritten.
 */
package com.eldelor.rubikscube.repack;

import android.graphics.Color;
import android.util.Log;

public final class CubeMathUtil {
    static int darken(int color) {
        // Each channel is scaled to 60% and truncated, e.g. rgb(200,100,50) becomes
        // rgb(120,60,30); Color.rgb gives an opaque result, so any alpha is dropped.
        return Color.rgb((int) (0.6d * Color.red(color)), (int) (0.6d * Color.green(color)), (int) (0.6d * Color.blue(color)));
    }

    static void logWarning(String tag, String message, boolean enabled) {
        if (enabled) {
            // Nothing is logged unless enabled is true.
            Log.w(tag, message);
        }
    }

    public static void copyArray2D(int[][] source, int[][] destination) {
        for (int i = 0; i < source.length; i++) {
            // Only the values are copied, so each destination row keeps its own array and must be
            // at least as long as the source row.
            System.arraycopy(source[i], 0, destination[i], 0, source[i].length);
        }
    }

    static double[] normalize(double[] v) {
        // A zero vector has length 0, and the divisions then give NaN.
        double length = Math.sqrt(dotProduct(v, v));
        v[0] = v[0] / length;
        v[1] = v[1] / length;
        v[2] = v[2] / length;
        return v;
    }

    static double[] scale(double[] v, double factor) {
        v[0] = v[0] * factor;
        v[1] = v[1] * factor;
        v[2] = v[2] * factor;
        return v;
    }

    static double[] copyVector(double[] destination, double[] source) {
        destination[0] = source[0];
        destination[1] = source[1];
        destination[2] = source[2];
        return destination;
    }

    /**
     * result is written while a and b are still being read, so it must not be either of them.
     */
    static double[] crossProduct(double[] result, double[] a, double[] b) {
        result[0] = (a[1] * b[2]) - (a[2] * b[1]);
        result[1] = (a[2] * b[0]) - (a[0] * b[2]);
        result[2] = (a[0] * b[1]) - (a[1] * b[0]);
        return result;
    }

    static double dotProduct(double[] a, double[] b) {
        return ((a[0] * b[0]) + (a[1] * b[1])) + (a[2] * b[2]);
    }

    static double[] rotateX(double[] v, double angle) {
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        // Temporaries hold the new y and z because each one needs both old values; rotating
        // (0,1,0) by π/2 gives (0,0,1).
        double y = (cos * v[1]) - (v[2] * sin);
        double z = (v[2] * cos) + (v[1] * sin);
        v[1] = y;
        v[2] = z;
        return v;
    }

    static double[] rotateY(double[] v, double angle) {
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        // With this sign choice, rotating (1,0,0) by π/2 gives (0,0,1).
        double x = (cos * v[0]) - (v[2] * sin);
        double z = (v[2] * cos) + (v[0] * sin);
        v[0] = x;
        v[2] = z;
        return v;
    }

    static double[] addVector(double[] a, double[] b) {
        a[0] = a[0] + b[0];
        a[1] = a[1] + b[1];
        a[2] = a[2] + b[2];
        return a;
    }

    static double[] rotateZ(double[] v, double angle) {
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        // Rotating (1,0,0) by π/2 gives (0,1,0).
        double x = (cos * v[0]) - (v[1] * sin);
        double y = (v[0] * sin) + (v[1] * cos);
        v[0] = x;
        v[1] = y;
        return v;
    }

    static double[] subtractVector(double[] a, double[] b) {
        a[0] = a[0] - b[0];
        a[1] = a[1] - b[1];
        a[2] = a[2] - b[2];
        return a;
    }
}
