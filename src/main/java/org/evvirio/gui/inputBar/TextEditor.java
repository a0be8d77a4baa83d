/*
 * Edits a multi-line text buffer whose lines, cursor and selection all live in an InputState
 * fetched from the chat manager, mutating that state in place through small private accessors.
 * Each editing entry point first calls snapshot to record a bounded undo entry, then changes the
 * lines, moves the cursor and selection, and finally triggers inputBar.update, either directly or
 * through setCursor. Selection is kept as two positions in either order, so every reader
 * normalises them with CursorPosition.min and max. Rendering draws the lines, selection highlights
 * and a blinking caret shifted by the scrollbar offset, or a status message instead when the mod
 * is in maintenance or disabled. Wrapping splits lines to a pixel width and keeps the cursor on
 * the same character.
 */
package org.evvirio.gui.inputBar;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.evvirio.Constants;
import org.evvirio.chat.ChatManager;
import org.evvirio.config.ModState;
import org.evvirio.gui.components.Widget;
import org.evvirio.render.Renderer;
import org.evvirio.utils.TextUtils;

/**
 * Manages text editing operations such as entering, deleting, and modifying text.
 * Handles text selection, cursor movement, and text wrapping.
 * Manages undo/redo history.
 */
public class TextEditor extends Widget {

    // Undo/redo constants
    private static final int UNDO_STACK_LIMIT = 25;
    /**
     * Edits that come within 500 ms of the last recorded snapshot share its undo entry, so a burst
     * of typing is undone as one step.
     */
    private static final long SNAPSHOT_INTERVAL_MS = 500L;

    // Managers / stacks
    private final InputBar inputBar;
    /**
     * The head of each deque holds the most recent state; when the undo deque reaches 25 entries,
     * snapshot drops the oldest one from its tail.
     */
    private final Deque<InputState> undoStack = new ArrayDeque<>();
    private final Deque<InputState> redoStack = new ArrayDeque<>();

    // Internal state
    private long lastSnapshotTime = 0L;
    /**
     * Set in init; every read and write of lines, cursor and selection goes through this object,
     * so it must be assigned before any other method runs.
     */
    private InputState inputState;

    public TextEditor(InputBar inputBar) {
        this.inputBar = inputBar;

        init();
    }

    // INITIALIZATION METHODS

    @Override
    protected void init() {
        inputState = ChatManager.getInstance().getChat().getInputState();
    }

    // TEXT EDITING METHODS

    protected void insertText(String text) {
        // Empty or null input returns before snapshot, so it records no undo entry.
        if (text == null || text.isEmpty()) return;

        snapshot();

        if (hasSelection()) deleteSelection();
        // String.lines splits on \n, \r or \r\n and drops a trailing terminator, so pasting "a\n"
        // yields the single line "a" and inserts no line break.
        List<String> pasteLines = text.lines().toList();
        List<String> lines      = getLines();
        CursorPosition cursor   = getCursor();
        String currentLine      = lines.get(cursor.line);
        // The column is clamped so substring cannot throw when the stored column runs past the
        // line's end.
        int col                 = Math.min(cursor.column, currentLine.length());
        String before           = currentLine.substring(0, col);
        String after            = currentLine.substring(col);

        String firstLine = pasteLines.getFirst();
        if (pasteLines.size() == 1) {
            String newLine = before + firstLine + after;

            lines.set(cursor.line, newLine);

            // Example: line "abcd" with the cursor at column 2 and pasted "XY" becomes "abXYcd",
            // with the cursor at column 4.
            setCursor(new CursorPosition(cursor.line, before.length() + firstLine.length()), false);
        } else {
            String lastLine         = pasteLines.getLast();
            List<String> newLines   = new ArrayList<>();

            // Example: "abcd" at column 2 with pasted "1\n2\n3" becomes "ab1", "2", "3cd", and the
            // cursor moves to line+2, column 1.
            newLines.add(before + firstLine);
            newLines.addAll(pasteLines.subList(1, pasteLines.size() - 1));
            newLines.add(lastLine + after);

            // Removing the line and inserting at the same index replaces it with the new lines.
            lines.remove(cursor.line);
            lines.addAll(cursor.line, newLines);

            setCursor(new CursorPosition(cursor.line + pasteLines.size() - 1, lastLine.length()), false);
        }
    }

    /**
     * A negative direction erases backward; an existing selection takes priority over both word
     * deletion and single-character deletion.
     */
    protected void erase(int direction, boolean controlDown) {
        snapshot();

        if (hasSelection()) deleteSelection();
        else if (controlDown) deleteWord(direction);
        else if (direction < 0) backspace();
        else delete();

        inputBar.update();
    }

    private void backspace() {
        CursorPosition cursor = getCursor();

        // At the very start of the buffer there is nothing behind the cursor to remove.
        if (cursor.line == 0 && cursor.column == 0) return;

        List<String> lines = getLines();
        if (cursor.column > 0) {
            String line = lines.get(cursor.line);

            lines.set(cursor.line, line.substring(0, cursor.column - 1) + line.substring(cursor.column));
            setCursorPosition(new CursorPosition(cursor.line, cursor.column - 1));
        } else {
            // At column 0 the line is joined onto the previous one; for example, ["ab","cd"] with
            // the cursor at (1,0) becomes ["abcd"] with the cursor at (0,2).
            String removedLine  = lines.remove(cursor.line);

            cursor = new CursorPosition(cursor.line - 1, lines.get(cursor.line - 1).length());

            lines.set(cursor.line, lines.get(cursor.line) + removedLine);
            setCursorPosition(cursor);
        }
    }

    /**
     * The cursor never moves here; at the end of the last line nothing happens.
     */
    private void delete() {
        List<String> lines      = getLines();
        CursorPosition cursor   = getCursor();
        String line             = lines.get(cursor.line);

        if (cursor.column < line.length()) {
            lines.set(cursor.line, line.substring(0, cursor.column) + line.substring(cursor.column + 1));
        } else if (cursor.line + 1 < lines.size()) {
            // The next line is removed while the argument is evaluated, before set runs, and its
            // text is appended to the current line.
            lines.set(cursor.line, line + lines.remove(cursor.line + 1));
        }
    }

    private void deleteSelection() {
        List<String> lines                  = getLines();
        CursorPosition selectionStart       = getSelectionStart();
        CursorPosition selectionEnd         = getSelectionEnd();
        // The anchor may lie after the end when the selection was made backward, so the two
        // positions are ordered first.
        CursorPosition start                = CursorPosition.min(selectionStart, selectionEnd);
        CursorPosition end                  = CursorPosition.max(selectionStart, selectionEnd);

        if (start.line == end.line) {
            String line = lines.get(start.line);

            lines.set(start.line, line.substring(0, start.column) + line.substring(end.column));
        } else {
            String mergedLine = lines.get(start.line).substring(0, start.column) + lines.get(end.line).substring(end.column);
            lines.subList(start.line, end.line + 1).clear();
            lines.add(start.line, mergedLine);
        }

        // Collapsing both selection ends onto the start makes hasSelection false afterwards.
        setCursorPosition(start);
        setSelectionStart(start);
        setSelectionEnd(start);
    }

    /**
     * A selection is built from the cursor to the word-skip target and then removed; at a line
     * edge the target lies on the adjacent line, so the line break itself is deleted.
     */
    private void deleteWord(int direction) {
        CursorPosition start = getCursor();
        CursorPosition end   = getWordSkipPosition(direction);
        setSelectionStart(direction < 0 ? end : start);
        setSelectionEnd(direction < 0 ? start : end);
        deleteSelection();
    }

    /**
     * Only removes the text; the selected text must be read through getSelection before this call
     * if it is needed.
     */
    protected void cutSelection() {
        if (hasSelection()) {
            snapshot();
            deleteSelection();
            inputBar.update();
        }
    }

    /**
     * Forward, it skips non-whitespace and then whitespace, landing at the next word's start;
     * backward, it does the reverse. Example on "foo bar": column 0 forward gives 4, and column 7
     * backward gives 4.
     */
    protected CursorPosition getWordSkipPosition(int direction) {
        List<String> lines      = getLines();
        CursorPosition cursor   = getCursor();

        if (lines.isEmpty()) return cursor;

        int line                = cursor.line;
        int column              = cursor.column;
        String text             = lines.get(line);

        if (direction > 0) {
            // At the end of a line, a forward move goes to the start of the next line, or stays
            // put on the last line.
            if (column == text.length()) {
                if (line + 1 < lines.size()) return new CursorPosition(line + 1, 0);
                else return new CursorPosition(line, column);
            }
            while (column < text.length() && !Character.isWhitespace(text.charAt(column))) column++;
            while (column < text.length() && Character.isWhitespace(text.charAt(column))) column++;
        } else {
            if (column == 0) {
                if (line > 0) {
                    return new CursorPosition(line - 1, lines.get(line - 1).length());
                } else return new CursorPosition(line, column);
            }

            while (column > 0 && Character.isWhitespace(text.charAt(column - 1))) column--;
            while (column > 0 && !Character.isWhitespace(text.charAt(column - 1))) column--;
        }

        return new CursorPosition(line, column);
    }

    /**
     * Splits the line at the cursor; for example, "hello" at column 2 becomes "he" and "llo" with
     * the cursor at (line+1, 0). setCursor performs the update call.
     */
    protected void insertNewLine() {
        snapshot();

        if (hasSelection()) deleteSelection();
        List<String> lines      = getLines();
        CursorPosition cursor   = getCursor();
        String currentLine      = lines.get(cursor.line);

        lines.set(cursor.line, currentLine.substring(0, cursor.column));
        int newLineIndex = cursor.line + 1;
        lines.add(newLineIndex, currentLine.substring(cursor.column));

        setCursor(new CursorPosition(newLineIndex, 0), false);
    }

    // RENDERING METHODS

    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // Maintenance is checked before disabled; either one replaces the text with a red message.
        if (ModState.isUnderMaintenance()) {
            Renderer.drawText(context, Constants.MOD_MAINTENANCE, x, y, 0xFFFF5555, true);
        } else if (ModState.isDisabled()) {
            Renderer.drawText(context, Constants.MOD_DISABLED, x, y, 0xFFFF5555, true);
        } else {
            context.method_44379(x, y, x + width + 8, y + height - 1);
            context.method_51448().pushMatrix();
            // Translating up by the scroll offset moves scrolled-past lines above y; popMatrix
            // must pair with this pushMatrix.
            context.method_51448().translate(0.0f, -inputBar.getScrollbar().getScrollOffset());
            renderText(context, x, y);
            renderCursor(context, x, y);
            context.method_51448().popMatrix();
            context.method_44380();
        }
    }

    protected void renderText(class_332 context, int x, int y) {
        // The placeholder appears only when the buffer is exactly one empty line.
        if (isEmpty()) {
            Renderer.drawText(context, Constants.INPUT_PLACEHOLDER, x, y, 0xFFA0A0A0, true);
        } else {
            CursorPosition selectionStart   = getSelectionStart();
            CursorPosition selectionEnd     = getSelectionEnd();
            CursorPosition selStart         = CursorPosition.min(selectionStart, selectionEnd);
            CursorPosition selEnd           = CursorPosition.max(selectionStart, selectionEnd);
            List<String> lines              = getLines();

            for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
                String line = lines.get(lineIndex);
                int lineY   = y + lineIndex * InputBar.LINE_HEIGHT;

                // The first selected line is highlighted from the selection column onward, the
                // last up to its column, and the lines between at full width.
                if (hasSelection() && lineIndex >= selStart.line && lineIndex <= selEnd.line) {
                    int startX = (lineIndex == selStart.line) ? x + textRenderer.method_1727(line.substring(0, selStart.column)) : x;
                    int endX = (lineIndex == selEnd.line) ? x + textRenderer.method_1727(line.substring(0, selEnd.column)) : x + textRenderer.method_1727(line);

                    // Adding 4 pixels keeps a selected blank line visibly highlighted.
                    if (line.isEmpty()) endX += 4;

                    // The highlight is filled before the line's text, so the text is drawn over
                    // it.
                    context.method_25294(startX, lineY - 1, endX, lineY + 9, 0xFF3390FF);
                }

                Renderer.drawText(context, line, x, lineY, true);
            }
        }
    }

    protected void renderCursor(class_332 context, int x, int y) {
        if (method_25370() && !hasSelection()) {
            // The time since the focus switch, in half-second steps, decides the blink: 0 to 499
            // ms shows the caret and 500 to 999 ms hides it, restarting on each focus switch.
            boolean blink = ((class_156.method_658() - inputBar.lastSwitchFocusTime) / 500L) % 2L == 0L;
            if (blink) {
                List<String> lines      = getLines();
                CursorPosition cursor   = getCursor();
                String line             = lines.get(cursor.line);
                // The column is clamped into 0..length so substring stays in bounds.
                int column              = Math.max(0, Math.min(line.length(), cursor.column));
                int cursorX             = x + textRenderer.method_1727(line.substring(0, column));
                int cursorY             = y + cursor.line * InputBar.LINE_HEIGHT;

                context.method_25294(cursorX, cursorY - 1, cursorX + 1, cursorY + 9, 0xFFD0D0D0);
            }
        }
    }

    /**
     * Two clicks select a word, three or more select the whole line, and one moves the cursor,
     * extending the selection while shift is held.
     */
    protected void onClick(CursorPosition clickedPosition, int clickCount, boolean hasShift) {
        if (clickCount == 2) {
            selectWordAt(clickedPosition);
        } else if (clickCount >= 3) {
            String lineText = getLines().get(clickedPosition.line);

            setSelectionStart(new CursorPosition(clickedPosition.line, 0));
            CursorPosition selectionEnd = new CursorPosition(clickedPosition.line, lineText.length());
            setSelectionEnd(selectionEnd);
            setCursorPosition(selectionEnd);
        } else setCursor(clickedPosition, hasShift);
    }


    /**
     * Lines are joined with "\n"; for example, (0,2) to (1,1) over "abc" and "de" gives "c\nd".
     */
    protected String getSelection() {
        if (!hasSelection()) return "";

        CursorPosition selectionStart   = getSelectionStart();
        CursorPosition selectionEnd     = getSelectionEnd();
        CursorPosition start            = CursorPosition.min(selectionStart, selectionEnd);
        CursorPosition end              = CursorPosition.max(selectionStart, selectionEnd);
        List<String> lines              = getLines();

        if (start.line == end.line) {
            return lines.get(start.line).substring(start.column, end.column);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(lines.get(start.line).substring(start.column)).append("\n");
            for (int i = start.line + 1; i < end.line; i++) {
                sb.append(lines.get(i)).append("\n");
            }
            sb.append(lines.get(end.line), 0, end.column);
            return sb.toString();
        }
    }

    // MOVEMENT/NAVIGATION METHODS

    protected void moveCursor(int direction, boolean shiftDown) {
        // setCursor clamps whatever position offset returns.
        CursorPosition newPos = getCursor().offset(getLines(), direction);
        setCursor(newPos, shiftDown);
    }

    protected void moveCursorVertical(int direction, boolean shiftDown) {
        CursorPosition cursor   = getCursor();
        List<String> lines      = getLines();
        int newLine             = class_3532.method_15340(cursor.line + direction, 0, lines.size() - 1);

        // When the target line equals the current one, the cursor and selection are left
        // unchanged.
        if (newLine == cursor.line) return;

        // The pixel x is kept rather than the column because character widths differ between
        // lines.
        int pixelX      = getCursorPixelX(cursor.line, cursor.column);
        int newColumn   = findColumnForPixelX(lines.get(newLine), pixelX);

        setCursor(new CursorPosition(newLine, newColumn), shiftDown);
    }

    private int getCursorPixelX(int line, int column) {
        List<String> lines = getLines();

        if (line >= 0 && line < lines.size()) {
            String text = lines.get(line);

            if (column < 0) column = 0;
            if (column > text.length()) column = text.length();

            return textRenderer.method_1727(text.substring(0, column));
        }
        return 0;
    }

    /**
     * Returns the index of the first character whose midpoint lies right of pixelX. Example with
     * 6-pixel characters and pixelX 8: index 0 needs 8<3, then x becomes 6, and index 1 passes
     * 8<9, giving 1.
     */
    protected int findColumnForPixelX(String text, int pixelX) {
        if (text.isEmpty()) return 0;

        int x = 0;

        for (int i = 0; i < text.length(); i++) {
            int charWidth = textRenderer.method_1727(String.valueOf(text.charAt(i)));

            if (pixelX < x + charWidth / 2) return i;

            x += charWidth;
        }

        return text.length();
    }

    /**
     * The selection end always follows the cursor; the anchor moves only without shift, so a shift
     * move extends from the existing anchor.
     */
    protected void setCursor(CursorPosition pos, boolean shiftKeyPressed) {
        pos = pos.clamp(getLines());
        setCursorPosition(pos);
        setSelectionEnd(pos);

        if (!shiftKeyPressed) {
            setSelectionStart(pos);
        }

        inputBar.update();
    }

    /**
     * Expands both ways over non-whitespace; for example, column 5 in "foo bar" selects 4 to 7,
     * while a click between two spaces selects nothing.
     */
    private void selectWordAt(CursorPosition pos) {
        List<String> lines = getLines();
        if (lines.isEmpty()) return;

        pos     = pos.clamp(lines);
        String lineText = lines.get(pos.line);

        if (lineText.isEmpty() || pos.column < 0 || pos.column > lineText.length()) return;

        int start = pos.column;
        int end = pos.column;

        while (start > 0 && !Character.isWhitespace(lineText.charAt(start - 1))) start--;
        while (end < lineText.length() && !Character.isWhitespace(lineText.charAt(end))) end++;

        setSelectionStart(new CursorPosition(pos.line, start));
        CursorPosition selectionEnd = new CursorPosition(pos.line, end);
        setSelectionEnd(selectionEnd);
        setCursorPosition(selectionEnd);
    }

    // TEXT WRAPPING METHODS

    protected void wrapLines(int maxWidth) {
        List<String> lines = getLines();

        if (lines.isEmpty() || isEmpty()) return;

        List<String> wrappedLines   = new ArrayList<>();
        CursorPosition cursor       = getCursor();
        int cursorLine              = cursor.line;

        int i = 0;
        for (String line : lines) {
            List<String> list = TextUtils.wrapLines(line, maxWidth);

            // An empty wrap result becomes one empty string, so blank lines are kept.
            if (list.isEmpty()) list.add("");

            // Lines that split above the cursor push it down by their extra pieces. When the
            // cursor's own line splits, the cursor moves to the piece holding its column, at the
            // same place in the text. Example: "hello world" with the cursor at the end wraps to
            // "hello ", "world", which gives line+1, column 11-6=5.
            if (list.size() > 1 && i < cursorLine) {
                cursor.line += list.size() - 1;
            } else if (list.size() > 1 && i == cursorLine) {
                int column = Math.min(cursor.column, line.length());
                // Because the test is >=, a column exactly at a piece's end goes to the start of
                // the next piece; the last piece absorbs any remainder.
                int piece = 0;
                while (piece < list.size() - 1 && column >= list.get(piece).length()) column -= list.get(piece++).length();

                cursor.line += piece;
                cursor.column = column;
            }

            wrappedLines.addAll(list);
            i++;
        }

        // The existing list is refilled rather than replaced, so the InputState keeps the same
        // list object.
        lines.clear();
        lines.addAll(wrappedLines);
    }

    // UNDO/REDO METHODS

    private void snapshot() {
        long currentTime = System.currentTimeMillis();
        // lastSnapshotTime changes only when an entry is pushed, so the 500 ms window counts from
        // the last recorded snapshot.
        if (currentTime - lastSnapshotTime <= SNAPSHOT_INTERVAL_MS) return;

        InputState currentState = captureCurrentState();
        // A state equal to the newest entry is not recorded again.
        if (!undoStack.isEmpty() && undoStack.peek().equals(currentState)) return;

        if (undoStack.size() >= UNDO_STACK_LIMIT) undoStack.removeLast();

        undoStack.push(currentState);
        // A new edit makes redo entries stale, so they are discarded.
        redoStack.clear();
        lastSnapshotTime = currentTime;
    }

    protected void undo() {
        if (undoStack.isEmpty()) return;

        InputState previousState = undoStack.pop();
        // The next edit always takes a snapshot, which clears the redo entries it makes stale.
        lastSnapshotTime = 0L;

        // When the redo deque is full, the state being left is not saved for redo.
        if (redoStack.size() < UNDO_STACK_LIMIT) redoStack.push(captureCurrentState());
        applyState(previousState);
    }

    protected void redo() {
        if (redoStack.isEmpty()) return;

        InputState nextState = redoStack.pop();

        // Unlike undo, redo leaves lastSnapshotTime unchanged.
        if (undoStack.size() < UNDO_STACK_LIMIT) undoStack.push(captureCurrentState());
        applyState(nextState);
    }

    private InputState captureCurrentState() {
        // Lines and positions are copied so later edits cannot alter the saved entry.
        List<String> linesCopy = new ArrayList<>(getLines());

        return new InputState(
                linesCopy,
                getCursor().copy(),
                getSelectionStart().copy(),
                getSelectionEnd().copy(),
                inputBar.getScrollbar().getScrollPercentage()
        );
    }

    private void applyState(InputState state) {
        List<String> lines = getLines();

        lines.clear();
        // Lines are copied into the live list, keeping its identity.
        lines.addAll(state.getLines());

        setCursorPosition(state.getCursor());
        setSelectionStart(state.getSelectionStart());
        setSelectionEnd(state.getSelectionEnd());

        inputBar.getScrollbar().setScrollPercentage(state.getScrollPercentage());
        inputBar.update();
    }

    /**
     * Clears only the history; the text itself is left untouched.
     */
    protected void reset() {
        undoStack.clear();
        redoStack.clear();
        lastSnapshotTime = 0L;
    }

    // HELPER METHODS

    protected boolean isEmpty() {
        List<String> lines = getLines();
        // Empty means exactly one empty line; a list with zero lines does not count as empty.
        return lines.size() == 1 && lines.getFirst().isEmpty();
    }

    /**
     * There is a selection whenever the anchor and the end differ by equals.
     */
    protected boolean hasSelection() { return !getSelectionStart().equals(getSelectionEnd()); }

    protected void setCursorInLine(boolean shiftDown, boolean start) {
        CursorPosition cursor   = getCursor();
        // Moves to the start or end of the current line, like Home and End.
        int column              = start ? 0 : getLines().get(cursor.line).length();

        setCursor(new CursorPosition(cursor.line, column), shiftDown);
    }

    private List<String> getLines() { return inputState.getLines(); }

    private CursorPosition getSelectionStart() { return inputState.getSelectionStart(); }

    private CursorPosition getSelectionEnd() { return inputState.getSelectionEnd(); }

    private CursorPosition getCursor() { return inputState.getCursor(); }

    private void setSelectionStart(CursorPosition cursorPosition) { inputState.setSelectionStart(cursorPosition); }

    private void setSelectionEnd(CursorPosition cursorPosition) { inputState.setSelectionEnd(cursorPosition); }

    private void setCursorPosition(CursorPosition cursorPosition) { inputState.setCursor(cursorPosition); }
}
