// Stand-in for blaze3d's VertexFormatElement: one vertex attribute (type, usage, component count).
package com.mojang.blaze3d.vertex;

public record VertexFormatElement(int id, int index, Type type, Usage usage, int count) {
    public static final VertexFormatElement POSITION = register(0, 0, Type.FLOAT, Usage.POSITION, 3);
    public static final VertexFormatElement COLOR = register(1, 0, Type.UBYTE, Usage.COLOR, 4);
    public static final VertexFormatElement UV0 = register(2, 0, Type.FLOAT, Usage.UV, 2);

    /**
     * Just builds the record; blaze3d's register also rejects a repeated id.
     */
    public static VertexFormatElement register(int id, int index, Type type, Usage usage, int count) {
        return new VertexFormatElement(id, index, type, usage, count);
    }

    public int byteSize() {
        return type.size * count;
    }

    public enum Type {
        FLOAT(4), UBYTE(1);

        private final int size;

        Type(int size) {
            this.size = size;
        }
    }

    public enum Usage {
        POSITION, COLOR, UV, GENERIC
    }
}
