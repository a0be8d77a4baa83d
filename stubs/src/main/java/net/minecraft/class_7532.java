// Stand-in for the game's PlayerSkinDrawer: draws the face from a skin texture.
package net.minecraft;

public class class_7532 {
    public static void method_52722(class_332 context, class_8685 skin, int x, int y, int size) {
        context.method_25290(class_10799.field_56883, skin.texture(), x, y, 8.0f, 8.0f, size, size, 64, 64);
    }
}
