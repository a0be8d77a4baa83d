// Stand-in for the game's SkinTextures: the skin's texture id.
package net.minecraft;

public record class_8685(class_2960 texture) {
}
