/*
 * Collects quoted lines into one block drawn with a vertical bar to the left of its text. The
 * nested Parser handles lines that begin with "> ". It strips that marker, parses inline styling,
 * and wraps the rest to the width left after the bar and padding. The wrapped lines go to the
 * Blockquote at the end of the output list if there is one, otherwise to a new one. Each appended
 * line adds one line step to the height, and render uses that height for the bar and stacks the
 * lines at the same step.
 */
package org.evvirio.text.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

import org.evvirio.render.Renderer;
import org.evvirio.text.BlockParser;
import org.evvirio.text.InlineParser;
import org.evvirio.text.ParseResult;
import org.evvirio.text.TextWrapper;
import org.evvirio.text.VisualLine;

/**
 * Represents a block of text that has been indented and quoted with a vertical bar.
 *
 */
public class Blockquote implements VisualLine {

    private static final class_327 TEXT_RENDERER = class_310.method_1551().field_1772;
    private static final int BAR_WIDTH = 2;
    private static final int PADDING_LEFT = 4;

    private final List<class_5250> lines = new ArrayList<>();
    /**
     * Sum of the line steps of all appended lines; stays 0 for a quote with no lines.
     */
    private int height;

    /**
     * Appends a new line of text to the quote.
     * @param line The text to add.
     */
    public void appendLine(class_5250 line) {
        this.lines.add(line);
        // Font line height
        this.height += TEXT_RENDERER.field_2000;
    }

    /**
     * The bar starts 2 px above y and is height + 1 tall, so two lines with a step of 9 give a bar
     * from y - 2 to y + 17.
     */
    @Override
    public void render(class_332 context, class_327 textRenderer, int x, int y) {
        // Draw the vertical bar
        Renderer.drawRect(context, x, y - 2, BAR_WIDTH, this.height + 1, 1.0f, 0xFF434343);

        int currentLineY = y;
        // Text starts BAR_WIDTH + PADDING_LEFT = 6 px right of x, the same amount subtracted from
        // the wrap width in the parser.
        int textX = x + BAR_WIDTH + PADDING_LEFT;

        for (class_5250 line : this.lines) {
            Renderer.drawText(context, line, textX, currentLineY);
            currentLineY += textRenderer.field_2000;
        }
    }

    @Override
    public int getHeight(class_327 textRenderer) {
        return this.height;
    }

    /**
     * The "apprentice" for blockquote blocks (lines starting with '>').
     */
    public static class Parser implements BlockParser {
        @Override
        public boolean canStart(String line, List<VisualLine> lines, String lastLine, int lastLineCount, int maxWidth) {
            // canStart runs the full parse, so a matching line has already been appended when it
            // returns true; parsing the same line again would add it twice.
            return continueParsing(line, lines, maxWidth) == ParseResult.CONTINUE;
        }

        @Override
        public ParseResult continueParsing(String line, List<VisualLine> lines, int maxWidth) {
            if (line.startsWith("> ")) {
                Blockquote quote;
                // Consecutive quote lines land in the same Blockquote because the last output
                // element is reused; any other element in between starts a new quote.
                if (!lines.isEmpty() && lines.getLast() instanceof Blockquote lastQuote) {
                    quote = lastQuote;
                } else {
                    quote = new Blockquote();
                    lines.add(quote);
                }

                // Only "> " with a space qualifies, so ">" alone or ">text" is rejected and the
                // list is left untouched.
                String content = line.substring(2);
                // Respect the available width by subtracting indentation and padding.
                int availableWidth = maxWidth - (BAR_WIDTH + PADDING_LEFT);

                List<InlineParser.StyledSegment> segments = InlineParser.parse(content);
                // For a maxWidth of 200, the quoted text wraps at 194 px.
                List<class_5250> wrappedLines = TextWrapper.wrap(segments, TEXT_RENDERER, availableWidth);

                wrappedLines.forEach(quote::appendLine);
                return ParseResult.CONTINUE;
            }
            return ParseResult.REJECTED;
        }
    }
}
