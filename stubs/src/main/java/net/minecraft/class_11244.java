// Stand-in for the game's SimpleGuiElementRenderState: an element that writes its own vertices for
// a pipeline, with its textures, its scissor area and its bounds (already clipped to that area).
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public interface class_11244 extends class_11384 {
    void method_70917(class_4588 vertices);

    RenderPipeline comp_4055();

    class_11231 comp_4056();

    /** The scissor area in force when the element was drawn, or null. */
    class_8030 comp_4069();
}
