/*
 * Mixin on class_310 that calls KeyBinds.handleKeybinds at the start of every call to its
 * method_1508, before that method's own code runs.
 */
package org.evvirio.mixins;

import net.minecraft.class_310;

import org.evvirio.utils.KeyBinds;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public class MinecraftClientMixin {
    @Inject(method = "method_1508", at = @At("HEAD"))
    public void apex$handleInputEvents(CallbackInfo ci) {
        // tick keybinds
        KeyBinds.handleKeybinds();
    }
}
