/*
 * Circle render state that draws through the circle pipeline. It emits one quad over the x, y, w,
 * h box, and each vertex carries a corner texture coordinate, the fill colour, the border colour
 * and the border thickness.
 */
package org.evvirio.render.states;

import net.minecraft.class_287;
import net.minecraft.class_332;
import net.minecraft.class_4588;

import org.evvirio.render.CustomPipelines;
import org.evvirio.render.DirectVertexConsumer;

public class CircleShapeRenderState extends SimpleShapeRenderState {
    public CircleShapeRenderState(class_332 context, int x, int y, int w, int h, int color, int borderColor, float borderThickness) {
        super(CustomPipelines.CIRCLE_PIPELINE, context, x, y, w, h, color, borderColor, borderThickness);
    }

    @Override
    public void method_70917(class_4588 vertices) {
        // The consumer passed in must be a class_287, or the cast throws.
        DirectVertexConsumer dvc = new DirectVertexConsumer((class_287) vertices);

        // Corners go bottom-left, bottom-right, top-right, top-left. The texture v is 0 at y + h
        // and 1 at y, so it runs opposite to screen y.
        dvc.vertex(pose, x, y + h).texture(0, 0).color(color).putColor(borderColor).putFloat(borderThickness);
        dvc.vertex(pose, x + w, y + h).texture(1, 0).color(color).putColor(borderColor).putFloat(borderThickness);
        dvc.vertex(pose, x + w, y).texture(1, 1).color(color).putColor(borderColor).putFloat(borderThickness);
        dvc.vertex(pose, x, y).texture(0, 1).color(color).putColor(borderColor).putFloat(borderThickness);
    }
}
