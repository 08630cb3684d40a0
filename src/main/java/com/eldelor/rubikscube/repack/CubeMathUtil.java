package com.eldelor.rubikscube.repack;

import android.graphics.Color;
import android.util.Log;

/**
 * Vector helpers take 3-element arrays, change the first argument in place and return it.
 */
public final class CubeMathUtil {
    /**
     * Scales each channel to 60%, e.g. red 200 becomes 120. Color.rgb makes the result fully
     * opaque.
     */
    static int darken(int i) {
        return Color.rgb((int) (0.6d * ((double) Color.red(i))), (int) (0.6d * ((double) Color.green(i))), (int) (0.6d * ((double) Color.blue(i))));
    }

    static void logWarning(String str, String str2, boolean z) {
        if (z) {
            Log.w(str, str2);
        }
    }

    /**
     * Rows of the first array are copied into the second, whose rows must exist and be at least as
     * long.
     */
    public static void copyArray2D(int[][] iArr, int[][] iArr2) {
        for (int i = 0; i < iArr.length; i++) {
            System.arraycopy(iArr[i], 0, iArr2[i], 0, iArr[i].length);
        }
    }

    static double[] normalize(double[] dArr) {
        // A zero vector has length 0 and yields NaN components.
        double sqrt = Math.sqrt(dotProduct(dArr, dArr));
        dArr[0] = dArr[0] / sqrt;
        dArr[1] = dArr[1] / sqrt;
        dArr[2] = dArr[2] / sqrt;
        return dArr;
    }

    static double[] scale(double[] dArr, double d) {
        dArr[0] = dArr[0] * d;
        dArr[1] = dArr[1] * d;
        dArr[2] = dArr[2] * d;
        return dArr;
    }

    static double[] copyVector(double[] dArr, double[] dArr2) {
        dArr[0] = dArr2[0];
        dArr[1] = dArr2[1];
        dArr[2] = dArr2[2];
        return dArr;
    }

    /**
     * dArr is written while dArr2 and dArr3 are still being read, so it must not be either of
     * them.
     */
    static double[] crossProduct(double[] dArr, double[] dArr2, double[] dArr3) {
        dArr[0] = (dArr2[1] * dArr3[2]) - (dArr2[2] * dArr3[1]);
        dArr[1] = (dArr2[2] * dArr3[0]) - (dArr2[0] * dArr3[2]);
        dArr[2] = (dArr2[0] * dArr3[1]) - (dArr2[1] * dArr3[0]);
        return dArr;
    }

    static double dotProduct(double[] dArr, double[] dArr2) {
        return ((dArr[0] * dArr2[0]) + (dArr[1] * dArr2[1])) + (dArr[2] * dArr2[2]);
    }

    static double[] rotateX(double[] dArr, double d) {
        double sin = Math.sin(d);
        d = Math.cos(d);
        // Both new values are computed before either is stored, so rotating in place is correct.
        double d2 = (d * dArr[1]) - (dArr[2] * sin);
        double d3 = (dArr[2] * d) + (dArr[1] * sin);
        dArr[1] = d2;
        dArr[2] = d3;
        return dArr;
    }

    static double[] rotateY(double[] dArr, double d) {
        double sin = Math.sin(d);
        d = Math.cos(d);
        // x' = x cos - z sin, z' = z cos + x sin.
        double d2 = (d * dArr[0]) - (dArr[2] * sin);
        double d3 = (dArr[2] * d) + (dArr[0] * sin);
        dArr[0] = d2;
        dArr[2] = d3;
        return dArr;
    }

    static double[] addVector(double[] dArr, double[] dArr2) {
        dArr[0] = dArr[0] + dArr2[0];
        dArr[1] = dArr[1] + dArr2[1];
        dArr[2] = dArr[2] + dArr2[2];
        return dArr;
    }

    static double[] rotateZ(double[] dArr, double d) {
        double sin = Math.sin(d);
        d = Math.cos(d);
        double d2 = (d * dArr[0]) - (dArr[1] * sin);
        double d3 = (dArr[0] * sin) + (dArr[1] * d);
        dArr[0] = d2;
        dArr[1] = d3;
        return dArr;
    }

    static double[] subtractVector(double[] dArr, double[] dArr2) {
        dArr[0] = dArr[0] - dArr2[0];
        dArr[1] = dArr[1] - dArr2[1];
        dArr[2] = dArr[2] - dArr2[2];
        return dArr;
    }
}
