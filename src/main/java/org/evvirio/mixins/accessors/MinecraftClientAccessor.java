/*
 * Mixin accessor on class_310 whose getProfileKeys returns the instance's field_39068 as a
 * class_7853.
 */
package org.evvirio.mixins.accessors;

import net.minecraft.class_310;
import net.minecraft.class_7853;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_310.class)
public interface MinecraftClientAccessor {
    @Accessor("field_39068")
    class_7853 getProfileKeys();
}
