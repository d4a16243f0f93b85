/*
 * Turns a CutoutShape into outline geometry on a caller-supplied Path, clearing the path first.
 * Size comes from the rectangle's shorter side. Only SHAPE_ONE and SHAPE_TWO use the rectangle's
 * own position; every other shape is laid out in a square of that side with its top-left corner at
 * (0,0). Shapes that leave by break get the closing close(), while those that return are left as
 * added. The regular polygons come from addPolygon, which builds them from rotated triangular
 * wedges.
 */
package com.prisario.photoeditor.view.editor.cutout;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public class CutoutShapes {
    public static void buildShape(RectF shapeRect, Path shapePath, CutoutShape shape) {
        shapePath.reset();
        // With a 300x200 rectangle, minDiameter is 200 and smallRadius is 100, so every shape
        // keeps its proportions whatever the rectangle's aspect.
        float minDiameter = Math.min(shapeRect.width(), shapeRect.height());
        float smallRadius = minDiameter / 2;
        switch (shape) {
            case SHAPE_ONE:
                shapePath.addRect(shapeRect, Path.Direction.CCW);
                return;
            case SHAPE_TWO:
                // Corner radii are a quarter of the shorter side, e.g. 50 for a 300x200 rectangle.
                shapePath.addRoundRect(shapeRect, smallRadius / 2, smallRadius / 2, Path.Direction.CCW);
                return;
            case SHAPE_THREE:
                shapePath.addCircle(smallRadius, smallRadius, smallRadius, Path.Direction.CCW);
                return;
            case SHAPE_FOUR:
                // Drawn in a 100x100 box, then scaled to the shape size
                shapePath.moveTo(50, 20);
                shapePath.cubicTo(10, -30, -38, 50, 50, 100);
                shapePath.cubicTo(138, 50, 90, -30, 50, 20);
                shapePath.close();

                Matrix matrix = new Matrix();
                matrix.postScale(minDiameter / 100, minDiameter / 100);
                shapePath.transform(matrix);
                return;
            case SHAPE_FIVE:
                // Diamond with its corners at the midpoints of the square's edges; the default
                // case returns with the path left empty.
                shapePath.moveTo(smallRadius, 0);
                shapePath.lineTo(0, smallRadius);
                shapePath.lineTo(smallRadius, minDiameter);
                shapePath.lineTo(minDiameter, smallRadius);
                break;
            case SHAPE_SIX:
                shapePath.moveTo(smallRadius, 0);
                shapePath.lineTo(minDiameter, minDiameter);
                shapePath.lineTo(0, minDiameter);
                break;
            case SHAPE_SEVEN:
                shapePath.moveTo(0, 0);
                shapePath.lineTo(minDiameter, 0);
                shapePath.lineTo(smallRadius, minDiameter);
                break;
            case SHAPE_EIGHT:
                // Full-width band inset a quarter of the side at top and bottom, e.g. y from 50 to
                // 150 when the side is 200; SHAPE_NINE is the same band stood upright.
                shapePath.moveTo(0, smallRadius / 2);
                shapePath.lineTo(minDiameter, smallRadius / 2);
                shapePath.lineTo(minDiameter, minDiameter - smallRadius / 2);
                shapePath.lineTo(0, minDiameter - smallRadius / 2);
                break;
            case SHAPE_NINE:
                shapePath.moveTo(smallRadius / 2, 0);
                shapePath.lineTo(minDiameter - smallRadius / 2, 0);
                shapePath.lineTo(minDiameter - smallRadius / 2, minDiameter);
                shapePath.lineTo(smallRadius / 2, minDiameter);
                break;
            case SHAPE_TEN:
                double x;
                double y;
                int offsetAngle = 0;
                // Start point at 18 degrees (0.1 times pi) on the outer circle; y is negated
                // because screen y grows downward, e.g. about (195.1, 69.1) for side 200.
                x = (0 + 0.1f);
                x = x * Math.PI;
                x = Math.cos(x);
                x = (float) x * smallRadius + smallRadius;

                y = (0 + 0.1f);
                y = y * Math.PI;
                y = Math.sin(y);
                y = -(float) y * smallRadius + smallRadius;

                shapePath.moveTo((float) x, (float) y);
                // Each pass adds an outer tip at offsetAngle+18 degrees on radius smallRadius and
                // an inner notch at offsetAngle+54 on half that radius, then advances 72 degrees,
                // giving tips at 18, 90, 162, 234 and 306. The first tip repeats the start point,
                // and close() joins the last notch at 342 degrees back to it.
                for (int i = 0; i < 5; i++) {
                    x = (offsetAngle - 0 + 18) / 180f;
                    x = x * Math.PI;
                    x = Math.cos(x);
                    x = (float) x * smallRadius + smallRadius;

                    y = (offsetAngle - 0 + 18) / 180f;
                    y = y * Math.PI;
                    y = Math.sin(y);
                    y = -(float) y * smallRadius + smallRadius;

                    shapePath.lineTo((float) x, (float) y);
                    x = (offsetAngle - 0 + 54) / 180f;
                    x = x * Math.PI;
                    x = Math.cos(x);
                    x = (float) x * smallRadius / 2 + smallRadius;

                    y = (offsetAngle - 0 + 54) / 180f;
                    y = y * Math.PI;
                    y = Math.sin(y);
                    y = -(float) y * smallRadius / 2 + smallRadius;

                    shapePath.lineTo((float) x, (float) y);
                    offsetAngle += 72;
                }
                break;
            case SHAPE_ELEVEN:
                addPolygon(shapePath, minDiameter, 5);
                return;
            case SHAPE_TWELVE:
                addPolygon(shapePath, minDiameter, 6);
                return;
            case SHAPE_THIRTEEN:
                addPolygon(shapePath, minDiameter, 7);
                return;
            case SHAPE_FOURTEEN:
                addPolygon(shapePath, minDiameter, 8);
                return;
            case SHAPE_FIFTEEN:
                addPolygon(shapePath, minDiameter, 9);
                return;
            default:
                return;
        }
        shapePath.close();
    }

    // Adds num wedges around the center, rotating the path by 360/num before each one
    private static void addPolygon(Path shapePath, float minDiameter, final int num) {
        float offset = 360.0f / num;
        float center = minDiameter / 2;
        float centerRadius = Math.min(center, center);
        float outRadius = 2 * centerRadius;
        // a0 is the chord spanning offset degrees on a circle of radius center (outRadius is the
        // full side), e.g. num 6 and side 200 give a0 = 200 * sin 30 = 100.
        float a0 = (float) (outRadius * Math.sin(Math.toRadians(offset / 2)));
        float x0 = center - centerRadius;
        // Because x0 is 0, r reduces to a0 squared over the side, and y0 to center plus sqrt(a0*a0
        // - r*r), so (y0, r) lies on the circle of radius center, one chord a0 from the top
        // middle; for the hexagon example r = 50 and y0 is about 186.6, the next vertex clockwise.
        float r = (center * center + a0 * a0 - x0 * x0 - centerRadius * centerRadius) / ((centerRadius - x0)
                * 2);
        float y0 = (float) (center + Math.sqrt(-1 * x0 * x0 + 2 * x0 * r + a0 * a0 - r * r));
        Matrix matrix = new Matrix();
        matrix.setRotate(offset, center, center);
        // Each pass rotates every wedge added so far by offset about the center, then adds a new
        // wedge from the center to the top vertex and the next one; the wedges end up rotated 0 to
        // num-1 steps, tiling a regular num-sided polygon.
        for (int i0 = 0; i0 < num; i0++) {
            shapePath.transform(matrix);
            shapePath.moveTo(center, center);
            shapePath.lineTo(center, x0);
            shapePath.lineTo(y0, r);
        }
    }
}
