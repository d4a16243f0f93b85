/*
 * Small accessors over android.graphics.Matrix: each getter copies the nine entries into a fresh
 * array and returns one of them by its Matrix index.
 */
package com.prisario.photoeditor.utils;

import android.graphics.Matrix;

public class MatrixUtils {
    public static void invertMatrix(Matrix in, Matrix out) {
        in.invert(out);
    }


    public static float getScaleX(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public static float getTranslateX(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    public static float getTranslateY(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    /**
     * dst holds x,y pairs such as {x0, y0, x1, y1}, which are overwritten with the mapped
     * coordinates.
     */
    public static void mapPoints(Matrix matrix, float[] dst) {
        matrix.mapPoints(dst);
    }


}
