package org.evvirio.text;

import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Represents a single, final, rendered line of content on the screen.
 * This interface abstracts the rendering process for different types of content.
 */
public interface VisualLine {
    /**
     * Renders this line of content to the draw context.
     *
     * @param context The draw context.
     * @param font The text renderer.
     * @param x The starting x position.
     * @param y The starting y position.
     */
    void render(class_332 context, class_327 font, int x, int y);

    /**
     * Gets the height this line occupies on the screen, used by the
     * {@link StreamProcessor} for layout calculations.
     *
     * @param font The text renderer.
     * @return The height in pixels.
     */
    int getHeight(class_327 font);
}
