package org.evvirio.render;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_287;

import org.evvirio.mixins.accessors.BufferBuilderAccessor;
import org.joml.Matrix3x2f;
import org.joml.Vector2f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryUtil;

/**
 * Writes each vertex straight into the buffer's memory, at the address the buffer reserves for it.
 * Elements come in the order of the buffer's vertex format, each at the offset the format gives it.
 */
public class DirectVertexConsumer extends CustomVertexConsumer {
    private final BufferBuilderAccessor buffer;
    private final VertexFormat format;
    private long vertex;
    private int element;

    public DirectVertexConsumer(class_287 buffer) {
        this.buffer = (BufferBuilderAccessor) buffer;
        this.format = this.buffer.getVertexFormat();
    }

    /**
     * Starts a vertex at the position moved by the pose.
     */
    public DirectVertexConsumer vertex(Matrix3x2f pose, float x, float y) {
        Vector2f position = pose.transformPosition(x, y, new Vector2f());
        this.vertex = this.buffer.beginNewVertex();
        this.element = 0;
        long address = next();
        MemoryUtil.memPutFloat(address, position.x);
        MemoryUtil.memPutFloat(address + 4, position.y);
        MemoryUtil.memPutFloat(address + 8, 0.0f);
        return this;
    }

    public DirectVertexConsumer texture(float u, float v) {
        long address = next();
        MemoryUtil.memPutFloat(address, u);
        MemoryUtil.memPutFloat(address + 4, v);
        return this;
    }

    public DirectVertexConsumer color(int argb) {
        return putColor(argb);
    }

    /**
     * Stored as red, green, blue, alpha bytes.
     */
    public DirectVertexConsumer putColor(int argb) {
        long address = next();
        MemoryUtil.memPutByte(address, (byte) (argb >> 16));
        MemoryUtil.memPutByte(address + 1, (byte) (argb >> 8));
        MemoryUtil.memPutByte(address + 2, (byte) argb);
        MemoryUtil.memPutByte(address + 3, (byte) (argb >>> 24));
        return this;
    }

    public DirectVertexConsumer putVec4f(Vector4f value) {
        long address = next();
        MemoryUtil.memPutFloat(address, value.x);
        MemoryUtil.memPutFloat(address + 4, value.y);
        MemoryUtil.memPutFloat(address + 8, value.z);
        MemoryUtil.memPutFloat(address + 12, value.w);
        return this;
    }

    public DirectVertexConsumer putFloat(float value) {
        return method_75298(value);
    }

    @Override
    public DirectVertexConsumer method_75298(float value) {
        MemoryUtil.memPutFloat(next(), value);
        return this;
    }

    private long next() {
        return this.vertex + this.format.getOffset(this.format.getElements().get(this.element++));
    }
}
