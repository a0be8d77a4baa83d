/*
 * Builds a boxed tooltip from label/value pairs, sizes it once in the constructor, and draws it
 * vertically centred on a given point with labels left-aligned and values right-aligned.
 */
package org.evvirio.gui.components;

import java.util.LinkedHashMap;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.evvirio.render.Renderer;

public class Tooltip {
    private static final class_327 TEXT_RENDERER = class_310.method_1551().field_1772;

    private final LinkedHashMap<String, String> lines;

    private final int width;
    private final int height;

    public Tooltip(LinkedHashMap<String, String> lines) {
        this.lines = lines;
        // Each line takes 10 pixels plus 4 for padding, so three lines give 34; an empty map gives
        // a 4-pixel box of width 0.
        this.height = (lines.size() * 10) + 4;
        int width = 0;
        for (var entry : lines.entrySet()) {
            String text = entry.getKey() + entry.getValue();
            // Width is the widest label plus value, plus 11 pixels to cover the 3-pixel margins
            // and a gap between the two texts.
            width = Math.max(width, TEXT_RENDERER.method_1727(text) + 5 + 6);
        }
        this.width = width;
    }

    public void render(class_332 context, int x, int centerY) {
        int y = centerY - this.height / 2;

        Renderer.drawRect(context, x, y, width, height, 4f, 0xFF15151B, 0xFFA0A0A0, 0.5f);

        int yOffset = y + 3;
        for (var entry : lines.entrySet()) {
            Renderer.drawText(context, entry.getKey(), x + 3, yOffset, 0xFFA0A0A0);
            // The value's right edge sits 3 pixels inside the box, mirroring the label's left
            // margin.
            Renderer.drawText(context, entry.getValue(), x + width - 3 - TEXT_RENDERER.method_1727(entry.getValue()), yOffset);
            yOffset += 10;
        }
    }
}
