// Stand-in for the game's GuiRenderState: collects what a frame draws, in order. At the end of the
// frame each shape element is rendered the way the game does it: a buffer for the element's
// pipeline format, the element's vertices written into it, then read back by the format's element
// offsets (positions and colours) into the frame record.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;
import net.fabricmc.loader.impl.Mixins;
import org.lwjgl.system.MemoryUtil;

public class class_11246 {
    private static final Set<RenderPipeline> CHECKED = new HashSet<>();
    private final List<Object> items = new ArrayList<>();

    /** One drawn thing of the frame record: its kind, label, screen bounds, colours and details. */
    public record Drawn(String kind, String label, class_8030 bounds, List<Integer> colors, String details) {
        @Override
        public String toString() {
            return kind + (label != null ? " \"" + label + "\"" : "")
                    + String.format(" (%d,%d %dx%d)", bounds.x(), bounds.y(), bounds.width(), bounds.height())
                    + colors.stream().map(c -> String.format(" #%08X", c)).collect(Collectors.joining()) + details;
        }
    }

    public void method_70919(class_11244 element) {
        items.add(element);
    }

    void add(Drawn drawn) {
        items.add(drawn);
    }

    /**
     * In the game the GuiRenderState has no such method and the GuiRenderer draws its elements to
     * the screen; here the elements are turned into text records instead.
     */
    public List<Drawn> render() {
        List<Drawn> frame = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Drawn drawn) frame.add(drawn);
            else if (item instanceof class_11244 element && element.comp_4274() != null) frame.add(renderShape(element));
        }
        return frame;
    }

    private static Drawn renderShape(class_11244 element) {
        RenderPipeline pipeline = element.comp_4055();
        if (CHECKED.add(pipeline)) {
            checkShader(pipeline.getVertexShader(), ".vsh");
            checkShader(pipeline.getFragmentShader(), ".fsh");
        }
        VertexFormat format = pipeline.getVertexFormat();
        class_287 buffer = Mixins.create(class_287.class, format);
        try {
            element.method_70917(buffer);
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            List<Integer> colors = new ArrayList<>();
            for (int i = 0; i < buffer.vertexCount(); i++) {
                long vertex = buffer.vertexAddress(i);
                for (VertexFormatElement vertexElement : format.getElements()) {
                    long at = vertex + format.getOffset(vertexElement);
                    if (vertexElement.usage() == VertexFormatElement.Usage.POSITION) {
                        float x = MemoryUtil.memGetFloat(at), y = MemoryUtil.memGetFloat(at + 4);
                        minX = Math.min(minX, x);
                        minY = Math.min(minY, y);
                        maxX = Math.max(maxX, x);
                        maxY = Math.max(maxY, y);
                    } else if (vertexElement.usage() == VertexFormatElement.Usage.COLOR && i == 0) {
                        colors.add((MemoryUtil.memGetByte(at + 3) & 0xFF) << 24 | (MemoryUtil.memGetByte(at) & 0xFF) << 16
                                | (MemoryUtil.memGetByte(at + 1) & 0xFF) << 8 | MemoryUtil.memGetByte(at + 2) & 0xFF);
                    }
                }
            }
            class_8030 bounds = new class_8030(Math.round(minX), Math.round(minY), Math.round(maxX - minX), Math.round(maxY - minY));
            return new Drawn("shape", pipeline.getLocation().toString(), bounds, colors, "");
        } finally {
            buffer.close();
        }
    }

    private static void checkShader(class_2960 shader, String extension) {
        String path = "assets/" + shader.namespace() + "/shaders/" + shader.path() + extension;
        if (class_11246.class.getClassLoader().getResource(path) == null) {
            throw new IllegalStateException("Missing shader " + path);
        }
    }
}
