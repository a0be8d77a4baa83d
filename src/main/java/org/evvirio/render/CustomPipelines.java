/*
 * Builds the two render pipelines, rect and circle, that the shape render states submit, each with
 * its own vertex format. The format lists its elements in the order that DirectVertexConsumer
 * fills them, so reordering a format without changing its writer puts values at the wrong offsets.
 */
package org.evvirio.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import net.minecraft.class_2960;

import org.evvirio.Apex;

/**
 * The pipelines of the shape render states. Each vertex format lists its elements in the order the
 * render states write them, and each pipeline's shaders lie under assets/apex/shaders/core.
 */
public class CustomPipelines {
    /**
     * Extra vertex elements with ids 20 to 23. SIZE has two floats, ROUNDNESS four floats,
     * BORDER_COLOR four unsigned bytes, and BORDER_THICKNESS one float.
     */
    private static final VertexFormatElement SIZE = VertexFormatElement.register(20, 1, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.UV, 2);
    private static final VertexFormatElement ROUNDNESS = VertexFormatElement.register(21, 0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.GENERIC, 4);
    private static final VertexFormatElement BORDER_COLOR = VertexFormatElement.register(22, 1, VertexFormatElement.Type.UBYTE, VertexFormatElement.Usage.COLOR, 4);
    private static final VertexFormatElement BORDER_THICKNESS = VertexFormatElement.register(23, 1, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.GENERIC, 1);

    /**
     * The rect format adds SIZE and ROUNDNESS ahead of the colours. The circle format below leaves
     * them out.
     */
    private static final VertexFormat RECT_FORMAT = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("UV0", VertexFormatElement.UV0)
            .add("Size", SIZE)
            .add("Roundness", ROUNDNESS)
            .add("Color", VertexFormatElement.COLOR)
            .add("BorderColor", BORDER_COLOR)
            .add("BorderThickness", BORDER_THICKNESS)
            .build();

    private static final VertexFormat CIRCLE_FORMAT = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("UV0", VertexFormatElement.UV0)
            .add("Color", VertexFormatElement.COLOR)
            .add("BorderColor", BORDER_COLOR)
            .add("BorderThickness", BORDER_THICKNESS)
            .build();

    /**
     * Static fields initialize in textual order, so these lines must stay below the formats they
     * read.
     */
    public static final RenderPipeline RECT_PIPELINE = create("rect", RECT_FORMAT);
    public static final RenderPipeline CIRCLE_PIPELINE = create("circle", CIRCLE_FORMAT);

    private static RenderPipeline create(String name, VertexFormat format) {
        // The vertex and fragment shaders share the location core/<name>. The pipeline itself is
        // named pipeline/<name>, which is the label the tests look for.
        class_2960 shader = class_2960.method_60655(Apex.NAMESPACE, "core/" + name);
        return RenderPipeline.builder()
                .withLocation(class_2960.method_60655(Apex.NAMESPACE, "pipeline/" + name))
                .withVertexShader(shader)
                .withFragmentShader(shader)
                .withVertexFormat(format)
                .build();
    }
}
