// Stand-in for the game's DrawContext: a JOML pose stack, a scissor stack, and a record of every
// draw in a GUI render state; shape elements are submitted to that state and rendered at the end
// of the frame. The state and the scissor stack are private, reached by the mod through its
// accessor mixin.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.ArrayList;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import org.joml.Matrix3x2fStack;

public class class_332 {
    private final class_11246 field_59826;
    private final class_8214 field_44659 = new class_8214();
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private class_11876 cursor;

    /** Stand-in for the game's ScissorStack: the scissor areas, innermost first. */
    public static class class_8214 {
        private final Deque<class_8030> areas = new ArrayDeque<>();

        /** The innermost scissor area, or null when none is set. */
        public class_8030 method_70863() {
            return areas.peek();
        }
    }

    public class_332(class_11246 state) {
        this.field_59826 = state;
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        class_8030 area = new class_8030(x1, y1, x2 - x1, y2 - y1).method_71523(matrices);
        class_8030 current = field_44659.method_70863();
        if (current != null) area = area.method_49701(current);
        field_44659.areas.push(area != null ? area : new class_8030(0, 0, 0, 0));
    }

    public void method_44380() {
        field_44659.areas.pop();
    }

    public boolean method_58135(int x, int y) {
        class_8030 area = field_44659.method_70863();
        return area == null || x >= area.x() && x < area.x() + area.width() && y >= area.y() && y < area.y() + area.height();
    }

    public void method_74037(class_11876 cursor) {
        this.cursor = cursor;
    }

    public class_11876 getCursor() {
        return cursor;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", null, x1, y1, x2, y2, List.of(color), "");
    }

    public void method_51738(int x1, int x2, int y, int color) {
        method_25294(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    public void method_51742(int x, int y1, int y2, int color) {
        method_25294(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color);
    }

    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        boolean found = texture.namespace().equals("minecraft")
                || class_332.class.getClassLoader().getResource("assets/" + texture.namespace() + "/" + texture.path()) != null;
        record("texture", texture.toString(), x, y, x + width, y + height, List.of(), found ? "" : " (missing)");
    }

    public void method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        method_51439(renderer, class_2561.method_43470(text), x, y, color, shadow);
    }

    /** Records the text with the style of each run; a run's colour replaces the RGB of the given one. */
    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        List<String> runs = new ArrayList<>();
        List<class_2583> styles = new ArrayList<>();
        text.method_27658((style, run) -> {
            class_2583 resolved = style.method_36139(style.color() != null ? style.color() : color);
            if (run.isEmpty()) return Optional.empty();
            if (!styles.isEmpty() && styles.getLast().equals(resolved)) {
                runs.set(runs.size() - 1, runs.getLast() + run);
            } else {
                runs.add(run);
                styles.add(resolved);
            }
            return Optional.empty();
        }, class_2583.field_24360);
        StringBuilder details = new StringBuilder();
        for (int i = 0; i < runs.size(); i++) details.append(" \"").append(runs.get(i)).append("\"").append(styles.get(i));
        int firstColor = styles.isEmpty() ? color : (color & 0xFF000000) | styles.getFirst().color();
        record("text", text.getString(), x, y, x + renderer.method_27525(text), y + renderer.field_2000, List.of(firstColor), details.toString());
    }

    private void record(String kind, String label, int x1, int y1, int x2, int y2, List<Integer> colors, String details) {
        class_8030 bounds = new class_8030(x1, y1, x2 - x1, y2 - y1).method_71523(matrices);
        class_8030 area = field_44659.method_70863();
        if (area == null || bounds.method_49701(area) != null) {
            field_59826.add(new class_11246.Drawn(kind, label, bounds, colors, details));
        }
    }
}
