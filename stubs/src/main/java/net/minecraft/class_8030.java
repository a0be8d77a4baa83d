// Stand-in for the game's ScreenRect: an axis-aligned rectangle in screen pixels.
package net.minecraft;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

public record class_8030(int x, int y, int width, int height) {
    /** The bounding rectangle of the four corners of (x1, y1)-(x2, y2) moved by the pose. */
    public static class_8030 transformed(Matrix3x2f pose, float x1, float y1, float x2, float y2) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        int left = (int) Math.floor(Math.min(a.x, b.x)), top = (int) Math.floor(Math.min(a.y, b.y));
        return new class_8030(left, top, (int) Math.ceil(Math.max(a.x, b.x)) - left, (int) Math.ceil(Math.max(a.y, b.y)) - top);
    }

    /** The overlap of both rectangles, or null when they do not overlap; a null other leaves this one. */
    public class_8030 intersection(class_8030 other) {
        if (other == null) return this;
        int left = Math.max(x, other.x), top = Math.max(y, other.y);
        int right = Math.min(x + width, other.x + other.width), bottom = Math.min(y + height, other.y + other.height);
        return right > left && bottom > top ? new class_8030(left, top, right - left, bottom - top) : null;
    }

    public boolean contains(int pointX, int pointY) {
        return pointX >= x && pointX < x + width && pointY >= y && pointY < y + height;
    }
}
