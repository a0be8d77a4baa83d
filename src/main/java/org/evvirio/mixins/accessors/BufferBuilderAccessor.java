/*
 * Mixin accessor on class_287: calling beginNewVertex on a cast instance runs its method_60805,
 * and getVertexFormat returns its field_1565.
 */
package org.evvirio.mixins.accessors;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_287;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_287.class)
public interface BufferBuilderAccessor {
    @Invoker("method_60805")
    long beginNewVertex();

    @Accessor("field_1565")
    VertexFormat getVertexFormat();
}
