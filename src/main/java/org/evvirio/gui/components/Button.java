package org.evvirio.gui.components;

import net.minecraft.class_332;

import org.evvirio.render.Renderer;

/**
 * A clickable area. Hover is taken from the mouse position of the last render, so a click handler
 * reading isHovered acts on the frame the player saw.
 */
public class Button {
    private final String label;

    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean isHovered;

    public Button(String label) {
        this.label = label;
    }

    /**
     * A button of fixed size without a label; subclasses draw it in renderButton.
     */
    public Button(int width, int height) {
        this.label = null;
        this.width = width;
        this.height = height;
    }

    public void init(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void init(int x, int y, int width, int height) {
        this.width = width;
        this.height = height;
        init(x, y);
    }

    public void render(class_332 context, int mouseX, int mouseY) {
        isHovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        renderButton(context);
    }

    protected void renderButton(class_332 context) {
        Renderer.drawRect(context, x, y, width, height, 6f, isHovered ? 0xFF2A2D32 : 0xFF202227);
        // Centered vertically; text is 8 px tall above its baseline.
        Renderer.drawCenteredText(context, label, x + width / 2, y + (height - 8) / 2);
    }

    public boolean isHovered() {
        return isHovered;
    }
}
