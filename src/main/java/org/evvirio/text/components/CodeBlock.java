/*
 * Builds fenced code blocks whose lines are shown as plain, unstyled text on a background
 * rectangle. The nested Parser is stateful: canStart consumes an opening fence line and sets
 * inCodeBlock without adding any element. continueParsing then wraps each following line and
 * appends it to the CodeBlock at the end of the output list, creating one as wide as maxWidth when
 * needed. A closing fence returns FINISH and clears the flag.
 */
package org.evvirio.text.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

import org.evvirio.render.Renderer;
import org.evvirio.text.BlockParser;
import org.evvirio.text.ParseResult;
import org.evvirio.text.VisualLine;
import org.evvirio.utils.TextUtils;

/**
 * Represents a fenced code block with a background.
 *
 */
public class CodeBlock implements VisualLine {

    private static final class_327 TEXT_RENDERER = class_310.method_1551().field_1772;
    private static final int PADDING = 4;

    private final List<class_5250> lines = new ArrayList<>();
    private final int width;
    /**
     * Starts at top plus bottom padding, 8 px; three lines with a step of 9 give 35.
     */
    private int height = PADDING * 2;

    public CodeBlock(int width) {
        this.width = width;
    }

    @Override
    public void render(class_332 context, class_327 textRenderer, int x, int y) {
        Renderer.drawRect(context, x, y, this.width, this.height, 6.0f, 0x80242629);
        // Lines are inset by PADDING from the top and left edges of the background.
        int currentY = y + PADDING;
        for (class_5250 line : lines) {
            Renderer.drawText(context, line, x + PADDING, currentY);
            currentY += textRenderer.field_2000;
        }
    }

    public void appendLine(class_5250 line) {
        this.lines.add(line);
        // Font line height
        this.height += TEXT_RENDERER.field_2000;
    }

    @Override
    public int getHeight(class_327 textRenderer) {
        return this.height;
    }

    /**
     * The "apprentice" for code block elements.
     */
    public static class Parser implements BlockParser {
        /**
         * Flag shared between canStart and continueParsing; one Parser instance tracks one open
         * block at a time.
         */
        private boolean inCodeBlock = false;

        @Override
        public boolean canStart(String line, List<VisualLine> lines, String lastLine, int lastLineCount, int maxWidth) {
            if (line.trim().startsWith("```")) {
                inCodeBlock = true;
                // Anything after the backticks, such as a language name, is discarded with the
                // fence line. A fence pair with no content between it produces no element.
                return true; // We consume this line, so we return true to "start".
            }
            return false;
        }

        @Override
        public ParseResult continueParsing(String line, List<VisualLine> lines, int maxWidth) {
            if (!inCodeBlock) return ParseResult.REJECTED;

            // A closing fence also only needs to start with ``` after trimming.
            if (line.trim().startsWith("```")) {
                inCodeBlock = false;
                return ParseResult.FINISH;
            }

            CodeBlock block;
            // If the last output element is already a CodeBlock, new content joins it instead of
            // starting a new one.
            if (!lines.isEmpty() && lines.getLast() instanceof CodeBlock lastBlock) {
                block = lastBlock;
            } else {
                block = new CodeBlock(maxWidth);
                lines.add(block);
            }

            // Wrapped to the width minus padding on both sides; with maxWidth 200, lines break at
            // 192 px.
            List<String> wrappedLines = TextUtils.wrapLines(line, maxWidth - (PADDING * 2));
            for (String wrappedLine : wrappedLines) {
                // Built as literal text, so markdown symbols inside the block show as typed.
                block.appendLine(class_2561.method_43470(wrappedLine));
            }
            return ParseResult.CONTINUE;
        }
    }
}
