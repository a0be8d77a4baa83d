package org.evvirio.render;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

import org.evvirio.mixins.accessors.DrawContextAccessor;
import org.evvirio.render.states.CircleShapeRenderState;
import org.evvirio.render.states.RectangleShapeRenderState;
import org.joml.Vector4f;

/**
 * Shapes are submitted to the draw context as render states of the mod's pipelines; text is drawn
 * with the client's text renderer. Roundness components are x top-left, y bottom-right, z top-right
 * and w bottom-left.
 */
public class Renderer {
    private static final class_327 TEXT_RENDERER = class_310.method_1551().field_1772;
    /**
     * Plain text is a little dimmer than white, so bold text, drawn in white, stands out.
     */
    private static final int TEXT_COLOR = 0xFFD8D8D8;

    public static void drawRect(class_332 context, int x, int y, int width, int height, float radius, int color) {
        drawRect(context, x, y, width, height, new Vector4f(radius), color, 0, 0.0f);
    }

    public static void drawRect(class_332 context, int x, int y, int width, int height, float radius, int color, int borderColor, float borderThickness) {
        drawRect(context, x, y, width, height, new Vector4f(radius), color, borderColor, borderThickness);
    }

    public static void drawRect(class_332 context, int x, int y, int width, int height, Vector4f roundness, int color) {
        drawRect(context, x, y, width, height, roundness, color, 0, 0.0f);
    }

    public static void drawRect(class_332 context, int x, int y, int width, int height, Vector4f roundness, int color, int borderColor, float borderThickness) {
        ((DrawContextAccessor) context).getState().method_70919(new RectangleShapeRenderState(context, x, y, width, height, roundness, color, borderColor, borderThickness));
    }

    /**
     * A transparent rectangle with only its border drawn.
     */
    public static void drawBorder(class_332 context, int x, int y, int width, int height, float radius, float thickness, int color) {
        drawRect(context, x, y, width, height, new Vector4f(radius), 0, color, thickness);
    }

    public static void drawBorder(class_332 context, int x, int y, int width, int height, Vector4f roundness, float thickness, int color) {
        drawRect(context, x, y, width, height, roundness, 0, color, thickness);
    }

    /**
     * The ellipse filling the given box.
     */
    public static void drawCircle(class_332 context, int x, int y, int width, int height, int color) {
        ((DrawContextAccessor) context).getState().method_70919(new CircleShapeRenderState(context, x, y, width, height, color, 0, 0.0f));
    }

    public static void drawText(class_332 context, String text, int x, int y) {
        drawText(context, text, x, y, TEXT_COLOR, false);
    }

    public static void drawText(class_332 context, String text, int x, int y, int color) {
        drawText(context, text, x, y, color, false);
    }

    public static void drawText(class_332 context, String text, int x, int y, boolean shadow) {
        drawText(context, text, x, y, TEXT_COLOR, shadow);
    }

    public static void drawText(class_332 context, String text, int x, int y, int color, boolean shadow) {
        context.method_51433(TEXT_RENDERER, text, x, y, color, shadow);
    }

    /**
     * Colours set in the text's style take the place of the default colour.
     */
    public static void drawText(class_332 context, class_5250 text, int x, int y) {
        context.method_51439(TEXT_RENDERER, text, x, y, TEXT_COLOR, false);
    }

    public static void drawCenteredText(class_332 context, String text, int centerX, int y) {
        drawCenteredText(context, text, centerX, y, TEXT_COLOR);
    }

    public static void drawCenteredText(class_332 context, String text, int centerX, int y, int color) {
        drawText(context, text, centerX - TEXT_RENDERER.method_1727(text) / 2, y, color);
    }
}
