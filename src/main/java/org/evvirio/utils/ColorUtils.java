/*
 * Builds packed ARGB ints from a 24-bit RGB colour by replacing the top byte with an alpha value.
 */
package org.evvirio.utils;

public class ColorUtils {

    private static final int BACKGROUND_OPACITY = 100;

    public static int applyBgOpacity(int color) {
        int alpha = 255;
        int argb = 0;
        argb |= (alpha & 0xFF) << 24;
        argb |= (color & 0xFFFFFF);
        return argb;
    }

    public static int applyOpacity(int color, int opacity) {
        // Percent to byte, truncated, so 50 gives 127.
        int alpha = (int)((opacity / 100.0) * 255); // remap to 0-255
        return (alpha << 24) | (color & 0xFFFFFF);
    }

}
