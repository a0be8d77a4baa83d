// Stand-in for the game's CharInput: one typed code point.
package net.minecraft;

public record class_11905(int codepoint, int modifiers) {
    /** The game refuses control characters and the formatting sign. */
    public boolean method_74227() {
        return codepoint >= ' ' && codepoint != 127 && codepoint != '\u00a7';
    }

    public String method_74226() {
        return Character.toString(codepoint);
    }
}
