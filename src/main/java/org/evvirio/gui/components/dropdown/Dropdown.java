/*
 * Popup list of items assembled through Builder. The constructor sizes the box from its items and
 * clamps it into the window. Each render redraws the items and records which clickable one is
 * under the mouse, and handleClick then acts on that recorded item. Clicks therefore depend on a
 * render having run with the current mouse position.
 */
package org.evvirio.gui.components.dropdown;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11876;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.evvirio.gui.components.Widget;
import org.evvirio.render.Renderer;

public class Dropdown extends Widget {
    private static final int MIN_WIDTH = 50;
    private static final int OFFSET = 3;

    private final String identifier;
    private final List<DropdownItem> items;
    private DropdownItem hoveredItem = null;

    protected Dropdown(Builder builder) {
        this.identifier = builder.identifier;
        this.items = builder.items;
        this.width = calculateTotalWidth();
        this.height = calculateTotalHeight();
        // With centerX the builder x is the box centre; for example, x 100 and width 60 give a
        // left edge of 70.
        int initialX = builder.centerX ? builder.x - this.width / 2 : builder.x;
        int windowWidth = class_310.method_1551().method_22683().method_4486();
        // Clamps the left edge into [0, windowWidth - width]; if the box is wider than the window,
        // the outer max wins and it sits at 0.
        this.x = Math.max(0, Math.min(initialX, windowWidth - this.width));
        this.y = builder.y;
    }

    public static Builder builder(String identifier) {
        return new Builder(identifier);
    }

    @Override
    protected void init() {
    }

    /**
     * Width is the widest item but never less than MIN_WIDTH, so an empty dropdown is 50 wide.
     */
    private int calculateTotalWidth() {
        int maxWidth = MIN_WIDTH;
        for (DropdownItem item : items) {
            int itemWidth = item.getWidth(textRenderer);
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        return maxWidth;
    }

    private int calculateTotalHeight() {
        // Height is the sum of item heights plus OFFSET above and below; two clickable rows and a
        // separator give 6+14+14+5 = 39.
        int total = OFFSET * 2;
        for (DropdownItem item : items) {
            total += item.getHeight();
        }
        return total;
    }

    public boolean handleClick() {
        // Returns true only if a clickable item was hovered at the last render and its action was
        // run.
        if (hoveredItem != null && hoveredItem.isClickable()) {
            hoveredItem.onClick();
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        Renderer.drawRect(context, x, y, width, height, 4f, 0xFF15151B, 0xFF404040, 0.5f);

        int currentY = y + OFFSET;
        // Cleared first so that a mouse which has left every item leaves nothing to click.
        hoveredItem = null;

        for (DropdownItem item : items) {
            int itemHeight = item.getHeight();
            // Only clickable items can be hovered, and the zone skips OFFSET pixels at each side.
            boolean isHovered = item.isClickable() &&
                    mouseX >= x + OFFSET && mouseX < x + width - OFFSET &&
                    mouseY >= currentY && mouseY < currentY + itemHeight;

            if (isHovered) {
                hoveredItem = item;
                context.method_74037(class_11876.field_62455);
            }

            item.render(context, x, currentY, width, isHovered, textRenderer);
            currentY += itemHeight;
        }
    }

    public boolean isHovered(double mouseX, double mouseY, float scrollOffset) {
        // Shifts the mouse y by the scroll offset before applying the same bounds check.
        return isHovered(mouseX, mouseY + scrollOffset);
    }

    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width &&
                mouseY >= y && mouseY < y + height;
    }

    public String getIdentifier() {
        return identifier;
    }

    public static class Builder {
        private final String identifier;
        private final List<DropdownItem> items = new ArrayList<>();
        private int x;
        private int y;
        private boolean centerX;

        private Builder(String identifier) {
            this.identifier = identifier;
        }

        public Builder position(int x, int y, boolean centerX) {
            this.centerX = centerX;
            return position(x, y);
        }

        public Builder position(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder addClickableOption(ClickableOption clickableOption) {
            items.add(clickableOption);
            return this;
        }

        public Builder addOption(String label, Runnable action) {
            items.add(new ClickableOption(label, action));
            return this;
        }

        public Builder addText(class_2561 text) {
            items.add(new TextOption(text));
            return this;
        }

        public Builder addSeparator() {
            items.add(new SeparatorOption());
            return this;
        }

        public Dropdown build() {
            return new Dropdown(this);
        }
    }
}
