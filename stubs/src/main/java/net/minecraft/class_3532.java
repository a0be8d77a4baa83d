// Stand-in for the game's MathHelper: clamps and floor.
package net.minecraft;

public class class_3532 {
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int method_15340(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int method_15357(double value) {
        return (int) Math.floor(value);
    }
}
