/*
 * Maps a point inside a width by height frame for a rotation of 90, 180 or 270 degrees; any other
 * value returns the point unchanged. For example, (10, 20) at 180 in a 100 by 50 frame becomes
 * (90, 30).
 */
package us.renbenix.edit.sdk.core.utils;

import android.graphics.Point;

public class RotationUtils {
    public static Point rotatePoint(int x, int y, int width, int height, int rotation){
        if(rotation == 0)
            return new Point(x, y);

        switch (rotation){
            case 90:
                return new Point(y, height - x);
            case 180:
                return new Point(width - x, height - y);
            case 270:
                return new Point(width - y, x );
            default:
                return new Point(x, y);
        }
    }
}
