// Stand-in for the game's BufferBuilder: vertices of one format written to native memory. The
// private members are reached by the mod through its accessor mixin.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;
import org.lwjgl.system.MemoryUtil;

public class class_287 implements class_4588 {
    private final VertexFormat field_1565;
    private long buffer;
    private int capacity = 4;
    private int vertexCount;

    public class_287(VertexFormat format) {
        this.field_1565 = format;
        this.buffer = MemoryUtil.nmemAlloc((long) capacity * format.getVertexSize());
    }

    /** Reserves the next vertex and returns the address it is written at. */
    private long method_60805() {
        if (vertexCount == capacity) {
            capacity *= 2;
            buffer = MemoryUtil.nmemRealloc(buffer, (long) capacity * field_1565.getVertexSize());
        }
        return buffer + (long) vertexCount++ * field_1565.getVertexSize();
    }

    int vertexCount() {
        return vertexCount;
    }

    long vertexAddress(int index) {
        return buffer + (long) index * field_1565.getVertexSize();
    }

    void close() {
        MemoryUtil.nmemFree(buffer);
    }
}
