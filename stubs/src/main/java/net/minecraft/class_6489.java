// Stand-in for the game's GameVersion: its name.
package net.minecraft;

public record class_6489(String comp_4025) {
}
