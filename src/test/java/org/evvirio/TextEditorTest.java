package org.evvirio;

import static org.evvirio.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.evvirio.chat.ChatManager;
import org.evvirio.gui.inputBar.CursorPosition;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * Editing rules of the input bar, typed as the player types them.
 */
@Order(2)
class TextEditorTest {

    @BeforeEach
    void newChat() {
        OfflineJobsTest.openNewChat();
    }

    private static CursorPosition cursor() {
        return ChatManager.getInstance().getChat().getInputState().getCursor();
    }

    @Test
    void wordSkipCrossesLineBoundaries() {
        run("type one two", "key ENTER shift", "type three", "key HOME", "key LEFT ctrl");
        assertEquals(new CursorPosition(0, 7), cursor());
        run("key LEFT ctrl");
        assertEquals(new CursorPosition(0, 4), cursor());
        run("key END", "key RIGHT ctrl");
        assertEquals(new CursorPosition(1, 0), cursor());
    }

    @Test
    void multiLinePasteSplitsAroundTheCursor() {
        run("type abXY", "key LEFT", "key LEFT", "clipboard 1\n2\n3");
        run("key V ctrl");
        assertEquals(List.of("ab1", "2", "3XY"), OfflineJobsTest.lines());
        assertEquals(new CursorPosition(2, 1), cursor());
    }

    @Test
    void deletingASelectionOverSeveralLinesJoinsItsEnds() {
        run("type one two", "key ENTER shift", "type three", "key ENTER shift", "type four", "key UP", "key UP",
                "key HOME", "key RIGHT", "key RIGHT", "key RIGHT", "key RIGHT", "key DOWN shift", "key DOWN shift", "key BACKSPACE");
        assertEquals(List.of("one "), OfflineJobsTest.lines());
        assertEquals(new CursorPosition(0, 4), cursor());
    }

    @Test
    void wrappingKeepsTheCursorAtItsText() {
        // The bar wraps at 311 px, 51 characters of 6 px.
        run("type " + "word ".repeat(12));
        List<String> lines = OfflineJobsTest.lines();
        assertEquals(List.of("word ".repeat(10), "word word "), lines);
        assertEquals(new CursorPosition(1, 10), cursor());

        // Typed in the middle of a line that then wraps: the cursor stays after what was typed.
        OfflineJobsTest.openNewChat();
        run("type " + "word ".repeat(10), "key HOME", "type xyz");
        assertEquals(new CursorPosition(0, 3), cursor());
        assertTrue(OfflineJobsTest.lines().getFirst().startsWith("xyzword"));

        // A wrapped line above the cursor pushes it down.
        OfflineJobsTest.openNewChat();
        run("clipboard " + "word ".repeat(12) + "\nend", "key V ctrl");
        assertEquals(List.of("word ".repeat(10), "word word ", "end"), OfflineJobsTest.lines());
        assertEquals(new CursorPosition(2, 3), cursor());

        // An empty first line does not stop the lines below it from wrapping.
        OfflineJobsTest.openNewChat();
        run("key ENTER shift", "type " + "word ".repeat(12));
        assertEquals(List.of("", "word ".repeat(10), "word word "), OfflineJobsTest.lines());
        assertEquals(new CursorPosition(2, 10), cursor());
    }
}
