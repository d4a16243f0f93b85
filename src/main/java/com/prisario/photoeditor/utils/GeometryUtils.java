/*
 * Turns pairs of points or line segments into rotation angles and scale ratios. The angle methods
 * subtract the atan2 directions of two vectors and fold the difference into -180 to 180 degrees.
 * The ratio methods divide the length of the second vector by that of the first.
 */
package com.prisario.photoeditor.utils;

public class GeometryUtils {

    /**
     * Returns how far the direction from the center turns from touch1 to touch2, in degrees; for
     * example center (0,0), touch1 (1,0), touch2 (0,1) gives 0 - 90 = -90, negated to 90.
     */
    public static float computeAngle(float centerX, float centerY,
                                     float touchX1, float touchY1,
                                     float touchX2, float touchY2) {
        float angle = (float) Math.toDegrees((float) Math.atan2(touchY1 - centerY, touchX1 - centerX)
                - (float) Math.atan2(touchY2 - centerY, touchX2 - centerX));
        // The raw difference lies between -360 and 360; the modulo keeps its sign, adding 360 and
        // then subtracting 360 when above 180 bring it into -180..180, and the final negation
        // flips the sign.
        angle %= 360;
        if (angle < -180) {
            angle += 360;
        }
        return -(angle > 180 ? angle - 360 : angle);
    }

    /**
     * Same folding as computeAngle, but each direction runs from a line's end point to its start
     * point.
     */
    public static float computeAngleOfLines(float startX1, float startY1, float endX1, float endY1,
                                            float startX2, float startY2, float endX2, float endY2) {
        float angle = (float) Math.toDegrees((float) Math.atan2(startY1 - endY1, startX1 - endX1)
                - (float) Math.atan2(startY2 - endY2, startX2 - endX2));

        angle %= 360;

        if (angle < -180) {
            angle += 360;
        }

        return -(angle > 180 ? angle - 360 : angle);
    }

    public static float distanceRatio(float centerX, float centerY,
                                      float touchX1, float touchY1,
                                      float touchX2, float touchY2) {
        float height = Math.abs(touchX1 - centerX);
        float width = Math.abs(touchY1 - centerY);
        float distanceToCenter1 = (float) Math.sqrt(height * height + width * width);

        height = Math.abs(touchX2 - centerX);
        width = Math.abs(touchY2 - centerY);
        float distanceToCenter2 = (float) Math.sqrt(height * height + width * width);

        // A ratio of 2 means the second point is twice as far out: (3,4) and (6,8) from (0,0) are
        // 5 and 10 apart. If touch1 sits on the center, the float division gives Infinity, or NaN
        // when both distances are zero.
        float ratio = distanceToCenter2 / distanceToCenter1;
        return ratio;
    }

    public static float distanceRatioOfLines(float startX1, float startY1, float endX1, float endY1,
                                             float startX2, float startY2, float endX2, float endY2) {
        float height = Math.abs(startX1 - endX1);
        float width = Math.abs(startY1 - endY1);
        float distanceToCenter1 = (float) Math.sqrt(height * height + width * width);

        height = Math.abs(startX2 - endX2);
        width = Math.abs(startY2 - endY2);
        float distanceToCenter2 = (float) Math.sqrt(height * height + width * width);

        // Length of line two over length of line one, with the same zero-length behavior as
        // distanceRatio.
        float ratio = distanceToCenter2 / distanceToCenter1;
        return ratio;
    }
}
