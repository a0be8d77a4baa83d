/*
 * Abstract base for screen elements that tracks bounds, hover and focus. init stores the bounds
 * and then calls the subclass init. Each render pass recomputes hover before delegating to
 * renderWidget, so hover always reflects the mouse at the last render.
 */
package org.evvirio.gui.components;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_6379;
import net.minecraft.class_6382;

public abstract class Widget implements class_4068, class_364, class_6379 {
    protected final class_327 textRenderer = class_310.method_1551().field_1772;

    protected int x;
    protected int y;
    protected int width;
    protected int height;

    private boolean hovered;
    private boolean focused;
    private boolean shouldFocus = true;

    public void init(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        init();
    }

    protected abstract void init();

    protected abstract void renderWidget(class_332 context, int mouseX, int mouseY, float deltaTicks);

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // Hover needs the context check to pass and the mouse inside the half-open box [x,
        // x+width) by [y, y+height).
        hovered = context.method_58135(mouseX, mouseY) &&
                mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        renderWidget(context, mouseX, mouseY, deltaTicks);
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // Returns the hover from the last render and ignores the coordinates passed in.
        return hovered;
    }

    @Override
    public class_6380 method_37018() {
        // Focus takes priority over hover when choosing the returned constant.
        if (method_25370()) return class_6380.field_33786;
        return hovered ? class_6380.field_33785 : class_6380.field_33784;
    }

    @Override
    public void method_37020(class_6382 builder) {

    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public boolean isHovered() {
        return hovered;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public void disableFocus() {
        this.shouldFocus = false;
    }

    /**
     * One-shot read: a disableFocus call suppresses focus for exactly one query, after which the
     * flag is back to true.
     */
    public boolean shouldFocus() {
        boolean oldValue = shouldFocus;
        shouldFocus = true;
        return oldValue;
    }
}
