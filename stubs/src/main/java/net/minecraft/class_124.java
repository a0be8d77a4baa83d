// Stand-in for the game's Formatting: the colour codes the mod uses, with their RGB values.
package net.minecraft;

public enum class_124 {
    field_1062(0x00AAAA), // dark aqua
    field_1075(0x55FFFF), // aqua
    field_1061(0xFF5555), // red
    field_1068(0xFFFFFF), // white
    field_1054(0xFFFF55), // yellow
    field_1080(0xAAAAAA), // gray
    field_1060(0x55FF55); // green

    public final int rgb;

    class_124(int rgb) {
        this.rgb = rgb;
    }
}
