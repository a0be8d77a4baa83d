/*
 * Rounded-rectangle render state that draws through the rectangle pipeline. It emits one quad over
 * the box, and each vertex carries its corner coordinate, the pixel size, the roundness vector,
 * the fill colour, the border colour and the border thickness.
 */
package org.evvirio.render.states;

import net.minecraft.class_287;
import net.minecraft.class_332;
import net.minecraft.class_4588;

import org.evvirio.render.CustomPipelines;
import org.evvirio.render.DirectVertexConsumer;
import org.joml.Vector4f;

public class RectangleShapeRenderState extends SimpleShapeRenderState {
    /**
     * Four floats written unchanged onto every vertex.
     */
    private final Vector4f roundness;

    public RectangleShapeRenderState(class_332 context, int x, int y, int w, int h, Vector4f roundness, int color, int borderColor, float borderThickness) {
        super(CustomPipelines.RECT_PIPELINE, context, x, y, w, h, color, borderColor, borderThickness);
        this.roundness = roundness;
    }

    @Override
    public void method_70917(class_4588 vertices) {
        DirectVertexConsumer dvc = new DirectVertexConsumer((class_287) vertices);

        // The second texture call stores the box size in pixels on all four vertices, so a 40 by
        // 20 box writes (40, 20) next to each 0 to 1 corner coordinate. The corner order matches
        // the circle state.
        dvc.vertex(pose, x, y + h).texture(0, 0).texture(w, h).putVec4f(roundness).color(color).putColor(borderColor).putFloat(borderThickness);
        dvc.vertex(pose, x + w, y + h).texture(1, 0).texture(w, h).putVec4f(roundness).color(color).putColor(borderColor).putFloat(borderThickness);
        dvc.vertex(pose, x + w, y).texture(1, 1).texture(w, h).putVec4f(roundness).color(color).putColor(borderColor).putFloat(borderThickness);
        dvc.vertex(pose, x, y).texture(0, 1).texture(w, h).putVec4f(roundness).color(color).putColor(borderColor).putFloat(borderThickness);
    }
}
