/*
 * Registers one key binding, right shift by default, and opens the chat screen once for each press
 * it reports; init must run before handleKeybinds, which reads the stored binding.
 */
package org.evvirio.utils;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;

import org.evvirio.gui.ChatScreen;
import org.lwjgl.glfw.GLFW;

public class KeyBinds {

    private static class_304 keyBinding;

    public static void init() {
        keyBinding = KeyBindingHelper.registerKeyBinding(
                new class_304("Open Apex Chat", GLFW.GLFW_KEY_RIGHT_SHIFT, class_304.class_11900.field_62556)
        );
    }

    public static void handleKeybinds() {
        while (keyBinding.method_1436()) {
            ChatScreen.openScreen();
        }
    }

}
