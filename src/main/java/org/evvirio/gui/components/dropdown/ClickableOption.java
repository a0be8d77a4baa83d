/*
 * Dropdown entry with a text label that runs an action when clicked and draws a rounded highlight
 * behind itself while hovered.
 */
package org.evvirio.gui.components.dropdown;

import net.minecraft.class_327;
import net.minecraft.class_332;

import org.evvirio.render.Renderer;

public class ClickableOption implements DropdownItem {
    protected final String label;
    protected final Runnable action;

    public ClickableOption(String label, Runnable action) {
        this.label = label;
        this.action = action;
    }

    @Override
    public void render(class_332 context, int x, int y, int width, boolean isHovered, class_327 textRenderer) {
        if (isHovered) {
            // The highlight is inset by OFFSET on each side, matching the dropdown's hover zone.
            Renderer.drawRect(context, x + OFFSET, y, width - OFFSET * 2, HEIGHT, 4f, 0x33FFFFFF);
        }

        // The text starts PADDING in and is centred in the 14-pixel row using the renderer's
        // field_2000, shifted down one pixel.
        Renderer.drawText(context, label, x + PADDING, y + 1 + (HEIGHT - textRenderer.field_2000) / 2);
    }

    @Override
    public int getWidth(class_327 textRenderer) {
        return textRenderer.method_1727(label) + PADDING * 2;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void onClick() {
        // A null action turns the click into a no-op.
        if (action != null) {
            action.run();
        }
    }
}
