/*
 * Measures and formats text for display using the client's text renderer, which is read once when
 * the class loads. trimString binary-searches for the longest prefix that still fits with an
 * ellipsis, wrapLines splits text using the renderer's line breaking, and formatNumber gives
 * compact lowercase counts.
 */
package org.evvirio.utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;

public class TextUtils {

    private static final class_327 TEXT_RENDERER = class_310.method_1551().field_1772;
    private static final NumberFormat FORMATTER;
    private static final class_2583 EMPTY_STYLE = class_2583.field_24360;

    static {
        FORMATTER = NumberFormat.getCompactNumberInstance(Locale.US, NumberFormat.Style.SHORT);
        FORMATTER.setMinimumFractionDigits(0);
        FORMATTER.setMaximumFractionDigits(1);
    }

    /**
     * Text trimmer.
     * @param text Text to trim
     * @param maxWidth Max pixel length of text
     * @return String with excess length removed with ... added
     */
    public static String trimString(String text, int maxWidth) {
        if (TEXT_RENDERER.method_1727(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = TEXT_RENDERER.method_1727(ellipsis);

        int low = 0;
        int high = text.length();

        // Ends with low at the shortest prefix length that no longer fits with the ellipsis,
        // provided width grows with length.
        while (low < high) {
            int mid = (low + high) / 2;

            String sub = text.substring(0, mid);

            if (TEXT_RENDERER.method_1727(sub) + ellipsisWidth <= maxWidth) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }

        // With 6-pixel characters, a 9-pixel ellipsis and maxWidth 20, low ends at 2 and cutOff is
        // 1; if no prefix fits, the result is the ellipsis alone.
        int cutOff = Math.max(0, low - 1);

        return text.substring(0, cutOff).trim() + ellipsis;
    }

    public static List<String> wrapLines(String line, int maxWidth) {
        List<String> list = new ArrayList<>();

        TEXT_RENDERER.method_27527().method_27485(line, maxWidth, EMPTY_STYLE, true, (ignored, start, end) -> {
            list.add(line.substring(start, end));
        });

        return list;
    }

    public static String formatNumber(int number) {
        // 1500 becomes "1.5K", lowercased to "1.5k"; 999 stays "999".
        return FORMATTER.format(number).toLowerCase();
    }

}
