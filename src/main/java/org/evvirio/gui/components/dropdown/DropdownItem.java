/*
 * Contract for one dropdown row: its size, how it draws, and whether it accepts clicks; the
 * constants set the shared row height and insets.
 */
package org.evvirio.gui.components.dropdown;

import net.minecraft.class_327;
import net.minecraft.class_332;

public interface DropdownItem {
    int HEIGHT = 14;
    int OFFSET = 3;
    int PADDING = 8;

    void render(class_332 context, int x, int y, int width, boolean isHovered, class_327 textRenderer);

    int getWidth(class_327 textRenderer);

    int getHeight();

    boolean isClickable();

    void onClick();
}
