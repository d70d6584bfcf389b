/*
 * Point and rectangle tests on Quad areas given by leftBottom, width and height; containsPoint
 * counts edges as inside, while overlaps needs real overlap, so quads spanning x 0..10 and 10..20
 * don't overlap.
 */
package com.blogspot.lanverio.tictactoe;

public class CollisionUtils {

    public static boolean containsPoint(Quad area, Vector2 point) {
        return area.leftBottom.x <= point.x
                && (area.leftBottom.x + area.width) >= point.x
                && area.leftBottom.y <= point.y
                && (area.leftBottom.y + area.height) >= point.y;
    }

    public static boolean overlaps(Quad area, Quad other) {

        float x1 = area.leftBottom.x;
        float y1 = area.leftBottom.y;
        float x2 = other.leftBottom.x;
        float y2 = other.leftBottom.y;
        if (x1 < x2 + other.width && x1 + area.width > x2
                && y1 < y2 + other.height && y1 + area.height > y2) {
            return true;
        } else {
            return false;
        }
    }
}
