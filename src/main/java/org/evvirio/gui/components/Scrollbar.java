package org.evvirio.gui.components;

import net.minecraft.class_11909;
import net.minecraft.class_332;

import org.evvirio.render.Renderer;

/**
 * Vertical scroll state of a view over taller content. The position is kept both as a pixel offset
 * and as a percentage of the scrollable range, so the same percentage survives a change of content
 * height. The thumb is drawn 4 px left of x, along the track from y with the given height.
 */
public class Scrollbar {
    private static final int SCROLL_STEP = 10;
    private static final int THUMB_WIDTH = 3;
    private static final int MIN_THUMB_HEIGHT = 10;

    private final double initialPercentage;
    private final float initialOffset;

    private double scrollPercentage;
    private float scrollOffset;
    private int x;
    private int y;
    private int trackHeight;
    private int contentHeight;
    private int viewHeight;
    private boolean visible = true;
    private boolean dragging;

    public Scrollbar() {
        this(0.0, 0.0f);
    }

    /**
     * A percentage of 1.0 keeps the view at the bottom of the content.
     */
    public Scrollbar(double scrollPercentage, float scrollOffset) {
        this.initialPercentage = scrollPercentage;
        this.initialOffset = scrollOffset;
        reset();
    }

    /**
     * Places the track and applies the current percentage to the content height, taking the track
     * height as the view height.
     */
    public void init(int y, int height, int x, int contentHeight) {
        this.x = x;
        this.y = y;
        this.trackHeight = height;
        calculateScrollOffset(contentHeight, height);
    }

    public void reset() {
        this.scrollPercentage = this.initialPercentage;
        this.scrollOffset = this.initialOffset;
    }

    /**
     * Applies the current percentage to new content and view heights.
     */
    public void calculateScrollOffset(int contentHeight, int viewHeight) {
        update(viewHeight, contentHeight);
        this.scrollOffset = (float) (this.scrollPercentage * getMaxScroll());
    }

    public void updateOffset(int contentHeight, int viewHeight) {
        calculateScrollOffset(contentHeight, viewHeight);
    }

    /**
     * Takes the heights the thumb is sized from.
     */
    public void update(int viewHeight, int contentHeight) {
        this.viewHeight = viewHeight;
        this.contentHeight = contentHeight;
    }

    /**
     * Scrolls by the wheel amount, positive being up, SCROLL_STEP pixels a notch.
     */
    public void calculateScrollPercentage(double amount, int contentHeight, int viewHeight) {
        update(viewHeight, contentHeight);
        setScroll(this.scrollOffset - (float) (amount * SCROLL_STEP));
    }

    public boolean mouseScrolled(double amount, int contentHeight, int viewHeight) {
        if (contentHeight <= viewHeight) return false;
        calculateScrollPercentage(amount, contentHeight, viewHeight);
        return true;
    }

    public boolean mouseClicked(class_11909 click) {
        if (!isScrollable()) return false;
        double mouseX = click.comp_4798(), mouseY = click.comp_4799();
        this.dragging = mouseX >= this.x - THUMB_WIDTH - 3 && mouseX <= this.x
                && mouseY >= this.y && mouseY < this.y + this.trackHeight;
        return this.dragging;
    }

    /**
     * Moves the thumb with the mouse: a drag over the free length of the track scrolls the whole
     * range.
     */
    public boolean mouseDragged(double deltaY, int contentHeight, int viewHeight) {
        if (!this.dragging) return false;
        update(viewHeight, contentHeight);
        int freeTrack = Math.max(1, this.trackHeight - getThumbHeight());
        setScroll(this.scrollOffset + (float) (deltaY * getMaxScroll() / freeTrack));
        return true;
    }

    public boolean mouseReleased() {
        boolean wasDragging = this.dragging;
        this.dragging = false;
        return wasDragging;
    }

    public void render(class_332 context, int mouseX, int mouseY) {
        if (!isScrollable()) return;
        int thumbHeight = getThumbHeight();
        int thumbY = this.y + (int) ((this.trackHeight - thumbHeight) * this.scrollPercentage);
        boolean hovered = mouseX >= this.x - THUMB_WIDTH - 3 && mouseX <= this.x && mouseY >= thumbY && mouseY < thumbY + thumbHeight;
        Renderer.drawRect(context, this.x - THUMB_WIDTH - 1, thumbY, THUMB_WIDTH, thumbHeight, 1.5f,
                hovered || this.dragging ? 0xFF8A8A8A : 0xFF4A4A4A);
    }

    private void setScroll(float offset) {
        float maxScroll = getMaxScroll();
        this.scrollOffset = Math.max(0, Math.min(offset, maxScroll));
        this.scrollPercentage = maxScroll > 0 ? this.scrollOffset / maxScroll : 0;
    }

    private float getMaxScroll() {
        return Math.max(0, this.contentHeight - this.viewHeight);
    }

    private int getThumbHeight() {
        return Math.max(MIN_THUMB_HEIGHT, this.trackHeight * this.viewHeight / Math.max(1, this.contentHeight));
    }

    private boolean isScrollable() {
        return this.visible && this.contentHeight > this.viewHeight;
    }

    public float getScrollOffset() {
        return this.scrollOffset;
    }

    public void setScrollOffset(float scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public double getScrollPercentage() {
        return this.scrollPercentage;
    }

    public void setScrollPercentage(double scrollPercentage) {
        this.scrollPercentage = scrollPercentage;
    }

    public boolean isDragging() {
        return this.dragging;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }
}
