package org.evvirio.render.states;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_11256;
import net.minecraft.class_332;
import net.minecraft.class_8030;

import org.joml.Matrix3x2f;

/**
 * A shape of one pipeline, captured with the context's pose and scissor at the time it is drawn;
 * subclasses write its vertices.
 */
public abstract class SimpleShapeRenderState implements class_11256 {
    protected final Matrix3x2f pose;
    protected final int x;
    protected final int y;
    protected final int w;
    protected final int h;
    protected final int color;
    protected final int borderColor;
    protected final float borderThickness;

    private final RenderPipeline pipeline;
    private final class_8030 bounds;

    protected SimpleShapeRenderState(RenderPipeline pipeline, class_332 context, int x, int y, int w, int h, int color, int borderColor, float borderThickness) {
        this.pipeline = pipeline;
        // Copied, since the context keeps changing its pose after this call.
        this.pose = new Matrix3x2f(context.method_51448());
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.color = color;
        this.borderColor = borderColor;
        this.borderThickness = borderThickness;
        // The screen area the shape covers within the scissor, null when it lies wholly outside.
        this.bounds = class_8030.transformed(this.pose, x, y, x + w, y + h).intersection(context.currentScissor());
    }

    @Override
    public RenderPipeline pipeline() {
        return this.pipeline;
    }

    @Override
    public class_8030 bounds() {
        return this.bounds;
    }
}
