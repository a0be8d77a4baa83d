/*
 * Non-clickable row that shows a text value with the same padding and vertical centring as a
 * clickable label.
 */
package org.evvirio.gui.components.dropdown;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

import org.evvirio.render.Renderer;

public record TextOption(class_2561 text) implements DropdownItem {
    @Override
    public void render(class_332 context, int x, int y, int width, boolean isHovered, class_327 textRenderer) {
        Renderer.drawText(context, (class_5250) text, x + PADDING, y + 1 + (HEIGHT - textRenderer.field_2000) / 2);
    }

    @Override
    public int getWidth(class_327 textRenderer) {
        // Width is the text width plus PADDING on both sides, 16 pixels in all.
        return textRenderer.method_27525(text) + PADDING * 2;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public boolean isClickable() {
        // Because the row is not clickable, the dropdown never marks it hovered, so it never gets
        // a highlight.
        return false;
    }

    @Override
    public void onClick() {

    }
}
