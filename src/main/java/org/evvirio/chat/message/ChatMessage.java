package org.evvirio.chat.message;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * A message laid out in the chat display. x and y are in content space; ChatDisplay shifts them by
 * its scroll offset when rendering.
 */
public abstract class ChatMessage {
    protected static final class_327 TEXT_RENDERER = class_310.method_1551().field_1772;

    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected Toolbar toolbar;

    /**
     * Lays the message out at the given position within a display of the given width.
     */
    public abstract void init(int x, int y, int width);

    public abstract void calculateWidth(int displayWidth);

    public abstract void calculateHeight();

    public abstract void render(class_332 context);

    public abstract String getContent();

    public abstract Sender getSender();

    /**
     * The right and bottom edges are exclusive.
     */
    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= this.x && mouseX < this.x + this.width && mouseY >= this.y && mouseY < this.y + this.height;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }
}
