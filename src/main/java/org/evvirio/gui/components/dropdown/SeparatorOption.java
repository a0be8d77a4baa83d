/*
 * Non-clickable divider row, 5 pixels tall, that draws a one-pixel line.
 */
package org.evvirio.gui.components.dropdown;

import net.minecraft.class_327;
import net.minecraft.class_332;

public class SeparatorOption implements DropdownItem {
    /**
     * Hides the interface's 14-pixel HEIGHT, so separators take less room than text rows.
     */
    private static final int HEIGHT = 5;

    @Override
    public void render(class_332 context, int x, int y, int width, boolean isHovered, class_327 textRenderer) {
        final int lineY = y + 2;

        final int lineX = x + 4;
        context.method_25294(lineX, lineY, lineX + width - 8, lineY + 1, 0xFF404040);
    }

    @Override
    public int getWidth(class_327 textRenderer) {
        // A width of zero means a separator never widens the dropdown.
        return 0;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void onClick() {

    }
}
