/*
 * A player's message, shown as a right-aligned bubble no wider than two thirds of the display. The
 * text is stored as lines split on newlines, each wrapped on its own, and the bubble width follows
 * the widest wrapped line.
 */
package org.evvirio.chat.message;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;

import org.evvirio.render.Renderer;
import org.evvirio.utils.TextUtils;

public class UserMessage extends ChatMessage {

    private static final float MAX_WIDTH_PERCENTAGE = 2.0f / 3.0f;

    protected final List<String> lines = new ArrayList<>();

    protected List<String> content;

    public UserMessage(List<String> content) {
        this.content = content;
    }

    public UserMessage(String content) {
        // Each newline starts a separate stored line, and getContent joins them back with
        // newlines.
        this.content = List.of(content.split("\n"));
    }

    @Override
    public void init(int x, int y, int width) {
        // With a 300-pixel display the text may use 200 pixels, and x is shifted right so the
        // bubble's right edge meets the display's.
        this.calculateWidth((int) (width * MAX_WIDTH_PERCENTAGE));
        this.calculateHeight();
        this.x = x + width - this.width;
        this.y = y;
        this.toolbar = new Toolbar(this);
    }

    @Override
    public void calculateHeight() {
        this.height = 10 * this.lines.size() + 22;
    }

    @Override
    public void calculateWidth(int maxWidth) {
        this.lines.clear();
        this.width = 0;
        for (String line : this.content) {
            // Wrapping leaves 10 pixels for the 5-pixel padding on each side.
            for (String wrappedLine : TextUtils.wrapLines(line, maxWidth - 10)) {
                this.width = Math.max(this.width, TEXT_RENDERER.method_1727(wrappedLine));
                this.lines.add(wrappedLine);
            }
        }
        this.width += 10;
    }

    @Override
    public void render(class_332 context) {
        // The bubble is 12 pixels shorter than the message; the toolbar sits in the space left
        // over, 8 pixels above the bottom.
        Renderer.drawRect(context, this.x, this.y, this.width, this.height - 12, 8.0f, 0xFF403566);
        int lineY = this.y + 6, lineX = this.x + 5;
        for (String line : this.lines) {
            Renderer.drawText(context, line, lineX, lineY);
            lineY += 10;
        }
    }

    @Override
    public String getContent() {
        return String.join("\n", this.content);
    }

    @Override
    public Sender getSender() {
        return Sender.USER;
    }
}
