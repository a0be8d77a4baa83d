/*
 * Base for a button that can open a dropdown: subclasses draw the button and build the dropdown,
 * and render draws the button first and then the dropdown on top whenever one exists.
 */
package org.evvirio.gui.components;

import net.minecraft.class_332;

import org.evvirio.gui.components.dropdown.Dropdown;

public abstract class Selector {
    protected final int x;
    protected final int y;
    protected boolean hovered;
    protected Dropdown dropdown;

    public Selector(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public abstract void renderButton(class_332 context, int mouseX, int mouseY);

    public abstract void createDropdown();

    /**
     * The dropdown is drawn after the button so it overlaps it; holding a dropdown is the whole
     * open state, so close only clears the reference.
     */
    public void render(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        renderButton(context, mouseX, mouseY);
        if (dropdown != null) dropdown.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    public boolean isHovered() {
        return hovered;
    }

    public boolean isOpen() {
        return dropdown != null;
    }

    public void close() {
        dropdown = null;
    }

    public Dropdown getDropdown() {
        return dropdown;
    }
}
