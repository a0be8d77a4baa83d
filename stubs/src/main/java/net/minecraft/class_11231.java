// Stand-in for the game's TextureSetup: the textures a GUI element samples. Only the empty one is used.
package net.minecraft;

public final class class_11231 {
    private static final class_11231 EMPTY = new class_11231();

    private class_11231() {
    }

    public static class_11231 method_70899() {
        return EMPTY;
    }
}
