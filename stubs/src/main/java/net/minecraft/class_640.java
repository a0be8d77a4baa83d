// Stand-in for the game's PlayerListEntry: the listed player's skin.
package net.minecraft;

public record class_640(class_8685 method_52810) {
}
