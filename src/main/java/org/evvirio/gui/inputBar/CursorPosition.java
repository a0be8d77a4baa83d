package org.evvirio.gui.inputBar;

import java.util.List;

import net.minecraft.class_3532;

public class CursorPosition {
    public int line, column;

    public CursorPosition() {
        this.line = 0;
        this.column = 0;
    }

    public CursorPosition(int line, int column) {
        this.line = line;
        this.column = column;
    }

    /**
     * On equal positions, both min and max return a.
     */
    public static CursorPosition min(CursorPosition a, CursorPosition b) {
        if (a.line != b.line) {
            return a.line < b.line ? a : b;
        }
        return a.column <= b.column ? a : b;
    }

    public static CursorPosition max(CursorPosition a, CursorPosition b) {
        if (a.line != b.line) {
            return a.line > b.line ? a : b;
        }
        return a.column >= b.column ? a : b;
    }

    /**
     * Expects idx in 0..getTotalLength(lines). A larger idx ends with line == lines.size(). An
     * index equal to a line's length maps to that line's end, not the next line's start. Example:
     * ["ab","cde"] with idx 4 gives 4 - 3 = 1, so (1, 1).
     */
    public static CursorPosition fromAbsoluteIndex(List<String> lines, int idx) {
        var line = 0;
        for (; line < lines.size(); line++) {
            var len = lines.get(line).length();
            if (idx <= len) {
                break;
            }
            idx -= len + 1;
        }
        return new CursorPosition(line, idx);
    }

    public static int getTotalLength(List<String> lines) {
        var total = 0;
        for (var line : lines) {
            total += line.length() + 1;
        }
        // Each line counts one newline, except the last. Example: ["ab","cde"] gives 3 + 4 - 1 =
        // 6. An empty list gives 0.
        return Math.max(0, total - 1); // compensate for extra line
    }

    public CursorPosition copy() {
        return new CursorPosition(this.line, this.column);
    }

    /**
     * Offsets the cursor position
     *
     * @param delta the number of steps to offset by (negative for left, positive for forward)
     * @return a new {@link CursorPosition} object with the updated cursor position
     */
    public CursorPosition offset(List<String> lines, int delta) {
        if (lines.isEmpty()) {
            return new CursorPosition();
        }

        var idx = getAbsoluteIndex(lines);
        // Bounds the result to 0..getTotalLength(lines), so the result never moves past the text's
        // ends.
        idx = class_3532.method_15340(idx + delta, 0, getTotalLength(lines));
        return fromAbsoluteIndex(lines, idx);
    }

    /**
     * Returns the absolute index of this cursor position in the input lines
     *
     * @param lines the list of lines
     * @return the absolute index of this cursor position
     */
    public int getAbsoluteIndex(List<String> lines) {
        var idx = 0;
        for (var i = 0; i < line; i++) {
            idx += lines.get(i).length() + 1; // +1 for the newline
        }
        return idx + column;
    }

    /**
     * Clamps the line and column of this cursor position to be within the bounds of the given list of lines.
     *
     * @param lines the list of lines
     * @return the clamped cursor position
     */
    public CursorPosition clamp(List<String> lines) {
        if (lines.isEmpty()) {
            return new CursorPosition(); // default to 0
        }

        var lineClamped = class_3532.method_15340(line, 0, lines.size() - 1);
        var colClamped = class_3532.method_15340(column, 0, lines.get(lineClamped).length());
        // Returns this same instance when already in range, so callers mutating the result also
        // mutate the original.
        return line == lineClamped && column == colClamped ? this : new CursorPosition(lineClamped, colClamped);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CursorPosition pos) {
            return pos.line == this.line && pos.column == this.column;
        }
        return false;
    }
}
