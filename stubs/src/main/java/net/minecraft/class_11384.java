// Stand-in for the game's holder of a screen rectangle: the bounds of a GUI element.
package net.minecraft;

public interface class_11384 {
    /** Null when nothing of the element is visible. */
    class_8030 comp_4274();
}
