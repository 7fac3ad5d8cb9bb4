// Stand-in for the collage views library's Vector2D (not served here): a PointF with the angle
// between two vectors.
package com.thuytrinh.android.collageviews;

import android.graphics.PointF;

public class Vector2D extends PointF {
    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        super(x, y);
    }

    /** The angle from v1 to v2 in degrees. */
    public static float getAngle(Vector2D v1, Vector2D v2) {
        double a1 = Math.atan2(v1.y, v1.x);
        double a2 = Math.atan2(v2.y, v2.x);
        return (float) Math.toDegrees(a2 - a1);
    }
}
