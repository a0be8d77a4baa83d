// Stand-in for blaze3d's VertexFormat: elements in order, with their byte offsets.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class VertexFormat {
    private final List<VertexFormatElement> elements;

    private VertexFormat(List<VertexFormatElement> elements) {
        this.elements = List.copyOf(elements);
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<VertexFormatElement> getElements() {
        return elements;
    }

    public int getOffset(VertexFormatElement element) {
        int offset = 0;
        for (VertexFormatElement e : elements) {
            if (e == element) return offset;
            offset += e.byteSize();
        }
        throw new IllegalArgumentException("Element not in format: " + element);
    }

    public int getVertexSize() {
        return elements.stream().mapToInt(VertexFormatElement::byteSize).sum();
    }

    public static class Builder {
        private final List<VertexFormatElement> elements = new ArrayList<>();

        /** The name is the shader's attribute name; the stand-in keeps only the order. */
        public Builder add(String name, VertexFormatElement element) {
            elements.add(element);
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat(elements);
        }
    }
}
