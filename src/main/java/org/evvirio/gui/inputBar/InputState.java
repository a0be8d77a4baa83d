package org.evvirio.gui.inputBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InputState {
    /**
     * Final, and getLines hands out this list itself rather than a copy, so edits through it
     * change this state.
     */
    private final List<String> lines = new ArrayList<>(List.of(""));
    private CursorPosition cursor = new CursorPosition();
    private CursorPosition selectionStart = new CursorPosition();
    private CursorPosition selectionEnd = new CursorPosition();
    private double scrollPercentage;

    public InputState() {}

    /**
     * Copies the given lines into its own list but stores the passed CursorPosition objects as
     * they are.
     */
    public InputState(List<String> lines, CursorPosition cursor, CursorPosition selectionStart, CursorPosition selectionEnd, double scrollPercentage) {
        this.lines.clear();
        this.lines.addAll(lines);
        this.cursor = cursor;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
        this.scrollPercentage = scrollPercentage;
    }

    public void clear() {
        lines.clear();
        lines.add("");
        cursor = new CursorPosition();
        selectionStart = new CursorPosition();
        selectionEnd = new CursorPosition();
        scrollPercentage = 0;
    }

    /**
     * States that differ only in scroll percentage compare equal. The line count is checked first
     * so lists of different sizes fail before any line text is compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof InputState that)) return false;

        if (lines.size() != that.lines.size()) return false;
        if (!cursor.equals(that.cursor)) return false;
        if (!selectionStart.equals(that.selectionStart)) return false;
        if (!selectionEnd.equals(that.selectionEnd)) return false;

        for (int i = 0; i < lines.size(); i++)
            if (!lines.get(i).equals(that.lines.get(i)))
                return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the line count and positions but not line text; equal states still share a hash,
        // because equals requires those same values.
        return Objects.hash(lines.size(), cursor, selectionStart, selectionEnd);
    }

    public List<String> getLines() {
        return lines;
    }

    public CursorPosition getCursor() {
        return cursor;
    }

    public void setCursor(CursorPosition cursor) {
        this.cursor = cursor;
    }

    public CursorPosition getSelectionStart() {
        return selectionStart;
    }

    public void setSelectionStart(CursorPosition selectionStart) {
        this.selectionStart = selectionStart;
    }

    public CursorPosition getSelectionEnd() {
        return selectionEnd;
    }

    public void setSelectionEnd(CursorPosition selectionEnd) {
        this.selectionEnd = selectionEnd;
    }

    public double getScrollPercentage() {
        return scrollPercentage;
    }

    public void setScrollPercentage(double scrollPercentage) {
        this.scrollPercentage = scrollPercentage;
    }
}
