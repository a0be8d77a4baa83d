package org.evvirio.render.states;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_332;
import net.minecraft.class_8030;

import org.evvirio.mixins.accessors.DrawContextAccessor;
import org.joml.Matrix3x2f;

/**
 * A shape of one pipeline. It keeps the context's pose and scissor area at the time it is drawn,
 * and the screen bounds it covers within that area; subclasses write its vertices.
 */
public abstract class SimpleShapeRenderState implements class_11244 {
    protected final Matrix3x2f pose;
    protected final int x;
    protected final int y;
    protected final int w;
    protected final int h;
    protected final int color;
    protected final int borderColor;
    protected final float borderThickness;

    private final RenderPipeline pipeline;
    private final class_8030 scissorArea;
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
        this.scissorArea = ((DrawContextAccessor) context).getScissorStack().method_70863();
        class_8030 screenRect = new class_8030(x, y, w, h).method_71523(this.pose);
        // Null when the shape lies wholly outside the scissor area.
        this.bounds = this.scissorArea != null ? this.scissorArea.method_49701(screenRect) : screenRect;
    }

    @Override
    public RenderPipeline comp_4055() {
        return this.pipeline;
    }

    @Override
    public class_11231 comp_4056() {
        return class_11231.method_70899();
    }

    @Override
    public class_8030 comp_4069() {
        return this.scissorArea;
    }

    @Override
    public class_8030 comp_4274() {
        return this.bounds;
    }
}
