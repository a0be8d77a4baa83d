// Stand-in for the game's SimpleGuiElementRenderState: an element that writes its own vertices for
// a pipeline, within its bounds (already clipped to the scissor area).
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public interface class_11256 {
    void method_70917(class_4588 vertices);

    RenderPipeline pipeline();

    /** Null when nothing of the element is visible. */
    class_8030 bounds();
}
