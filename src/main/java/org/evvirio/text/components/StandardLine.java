package org.evvirio.text.components;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

import org.evvirio.render.Renderer;
import org.evvirio.text.VisualLine;

/**
 * Represents a standard paragraph line. This is a tiny, immutable record
 * that represents a single fragment of text. All wrapping is handled by the
 * TextWrapper before these are created.
 */
public record StandardLine(class_5250 text) implements VisualLine {

    @Override
    public void render(class_332 context, class_327 textRenderer, int x, int y) {
        Renderer.drawText(context, this.text, x, y);
    }

    @Override
    public int getHeight(class_327 textRenderer) {
        // 13px per line, 4px more than the 9px lines used inside quotes and code blocks.
        return textRenderer.field_2000 + 4; // Standard line height with padding
    }
}
