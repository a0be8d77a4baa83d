/*
 * Shows an error string in the assistant's slot, wrapped to the display width inside a red
 * outlined box with a toolbar below it.
 */
package org.evvirio.chat.message;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;

import org.evvirio.render.Renderer;
import org.evvirio.utils.TextUtils;

public class ErrorMessage extends ChatMessage {

    private final List<String> errorLines = new ArrayList<>();

    private final String error;

    public ErrorMessage(String error) {
        this.error = error;
    }

    @Override
    public void init(int x, int y, int width) { 
        this.calculateWidth(width);
        this.calculateHeight();
        this.x = x;
        this.y = y;
        this.toolbar = new Toolbar(this);
    }

    @Override
    public void render(class_332 context) {
        // The box is 16 pixels shorter than the message, which leaves the space below it for the
        // toolbar.
        Renderer.drawRect(context, this.x, this.y, this.width, this.height - 16, 6.0f, 0x40FF5555, 0xFFFF5555, 1.0f);
        int lineY = this.y + 4, lineX = this.x + 6;
        for (String line : this.errorLines) {
            Renderer.drawText(context, line, lineX, lineY, 0xFFFF5555);
            lineY += 10;
        }
    }

    @Override
    public void calculateWidth(int displayWidth) {
        this.errorLines.clear();
        // Wrapping leaves 6 pixels of padding on each side, and the box then shrinks to the widest
        // wrapped line plus that padding.
        this.errorLines.addAll(TextUtils.wrapLines(this.error, displayWidth - 12));
        this.width = 0;
        for (String line : this.errorLines) {
            this.width = Math.max(this.width, TEXT_RENDERER.method_1727(line));
        }
        this.width += 12;
    }

    @Override
    public void calculateHeight() {
        // Each line takes 10 pixels, plus 22: three lines give a height of 52 and a box 36 pixels
        // tall.
        this.height = 10 * this.errorLines.size() + 22;
    }

    @Override
    public String getContent() {
        return this.error;
    }

    @Override
    public Sender getSender() {
        return Sender.ASSISTANT;
    }
}
