/*
 * Checks the text path that replies are drawn through: InlineParser's styled segments,
 * StreamProcessor's block handling and layout, chunked streaming against a one-shot parse,
 * TextWrapper's line breaks and the TextUtils helpers. Frames are recorded into a fresh
 * class_11246, so they hold only the processor's output. The widths expected below assume
 * characters 6 px wide, as the wrapping test's 24 px lines of four characters show.
 */
package org.evvirio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.loader.impl.Mixins;
import net.minecraft.class_11246;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_5250;

import org.evvirio.text.InlineParser;
import org.evvirio.text.InlineParser.StyledSegment;
import org.evvirio.text.StreamProcessor;
import org.evvirio.text.TextWrapper;
import org.evvirio.utils.TextUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The markdown rules replies are drawn by, and the text helpers.
 */
class TextRulesTest {
    static final class_2583 PLAIN = class_2583.field_24360;

    @BeforeAll
    static void client() {
        TestHost.client();
    }

    static List<class_11246.Drawn> render(StreamProcessor processor) {
        class_11246 state = new class_11246();
        class_332 context = Mixins.create(class_332.class, state);
        processor.render(context, 0, 0);
        return state.render();
    }

    static List<class_11246.Drawn> texts(List<class_11246.Drawn> frame) {
        return frame.stream().filter(d -> d.kind().equals("text")).toList();
    }

    @Test
    void inlineDelimitersStyleMatchedRunsOnly() {
        // Bold shows only as InlineParser.BOLD_COLOR, three asterisks add that colour to the
        // single-asterisk style, and the spaces between runs become plain segments of their own.
        assertEquals(List.of(new StyledSegment("b", PLAIN.method_36139(InlineParser.BOLD_COLOR)), new StyledSegment(" ", PLAIN),
                new StyledSegment("i", PLAIN.method_10978(true)), new StyledSegment(" ", PLAIN),
                new StyledSegment("bi", PLAIN.method_10978(true).method_36139(InlineParser.BOLD_COLOR)), new StyledSegment(" ", PLAIN),
                new StyledSegment("s", PLAIN.method_36140(true)), new StyledSegment(" ", PLAIN),
                new StyledSegment("c", PLAIN.method_36139(0xFF676767))), InlineParser.parse("**b** *i* ***bi*** ~~s~~ `c`"));
        // Delimiters without a closing partner stay as literal text in one plain segment.
        assertEquals(List.of(new StyledSegment("a * b **c", PLAIN)), InlineParser.parse("a * b **c"));
        // Underscores inside a word start no emphasis, while a word wrapped in them gets the same
        // style as *i*.
        assertEquals(List.of(new StyledSegment("keep snake_case_name", PLAIN)), InlineParser.parse("keep snake_case_name"));
        assertEquals(List.of(new StyledSegment("x ", PLAIN), new StyledSegment("y", PLAIN.method_10978(true))), InlineParser.parse("x _y_"));
    }

    @Test
    void blocksAreDispatchedToTheirParsers() {
        StreamProcessor processor = new StreamProcessor();
        processor.processContent("""
                # One
                #### Four
                ***
                ```
                **raw**
                ```
                > quote
                | Left | Center | Right |
                |:--|:-:|--:|
                | a | b | c |
                - item
                """, 300);
        List<class_11246.Drawn> frame = render(processor);
        List<class_11246.Drawn> texts = texts(frame);
        // Heading, quote, table and list markers are not drawn, the fenced code keeps its
        // asterisks unstyled, and the list item gets a bullet; the rule draws no text.
        assertEquals(List.of("One", "Four", "**raw**", "quote", "Left", "Center", "Right", "a", "b", "c", "\u2022 item"),
                texts.stream().map(class_11246.Drawn::label).toList());
        assertEquals(14, texts.get(0).bounds().height()); // levels 1 to 3 are drawn 1.5 times larger
        assertEquals(9, texts.get(1).bounds().height());
        assertTrue(frame.stream().anyMatch(d -> d.kind().equals("fill") && d.bounds().width() == 301)); // the rule
        assertTrue(frame.stream().anyMatch(d -> d.colors().contains(0x80242629))); // the code block
        assertTrue(frame.stream().anyMatch(d -> d.colors().contains(0xFF434343))); // the quote bar
        // The left cell sits 4 px in from the table's edge, since the frame is drawn at 0,0.
        assertEquals(4, texts.get(7).bounds().x()); // left
        assertEquals(51, texts.get(8).bounds().x()); // centred in a 36 px column starting at 32
        assertEquals(104, texts.get(9).bounds().x()); // right-aligned in a 30 px column
    }

    @Test
    void chunkedStreamGivesTheLinesOfTheWholeText() {
        String text = "## Head\nsome *text* here\n| a | b |\n|---|---|\n| 1 | 2 |\nlast line";
        StreamProcessor whole = new StreamProcessor();
        whole.processContent(text, 200);
        whole.finish();
        StreamProcessor chunked = new StreamProcessor();
        chunked.processContent("", 200);
        // Four-character pieces cut markup in the middle, as in "## H" and " *te", so partial
        // lines must carry across chunks for the two frames to match.
        for (int i = 0; i < text.length(); i += 4) chunked.processChunk(text.substring(i, Math.min(text.length(), i + 4)));
        chunked.finish();
        // Both processors ran finish, so the last line, which has no newline, ends the same way in
        // each.
        assertEquals(render(whole), render(chunked));
        assertEquals(whole.getHeight(), chunked.getHeight());
    }

    @Test
    void wrapperMovesWordsAndSplitsWordsWiderThanALine() {
        var renderer = TestHost.client().field_1772;
        // A word wider than the line is split every four characters; otherwise the break comes
        // after the space, which stays on the first line.
        assertEquals(List.of("abcd", "efgh", "ij"), TextWrapper.wrap(InlineParser.parse("abcdefghij"), renderer, 24).stream().map(class_5250::getString).toList());
        assertEquals(List.of("aa ", "bb"), TextWrapper.wrap(InlineParser.parse("aa bb"), renderer, 24).stream().map(class_5250::getString).toList());
    }

    @Test
    void trimAddsAnEllipsisAndNumbersAreCompact() {
        assertEquals("Hello world", TextUtils.trimString("Hello world", 66));
        // "Hello world" is exactly 66 px, so it fits; at 48 px the cut leaves "Hello" plus the
        // ellipsis, which is 8 characters.
        assertEquals("Hello...", TextUtils.trimString("Hello world", 48));
        // "ab ..." would also fill 36 px, so the space before the cut is dropped.
        assertEquals("ab...", TextUtils.trimString("ab cdefgh", 36));
        assertEquals("999", TextUtils.formatNumber(999));
        // Thousands get one decimal place, and a zero decimal is left out, as 20k shows.
        assertEquals("1.2k", TextUtils.formatNumber(1234));
        assertEquals("20k", TextUtils.formatNumber(20000));
    }
}
