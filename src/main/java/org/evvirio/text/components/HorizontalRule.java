package org.evvirio.text.components;

import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.class_327;
import net.minecraft.class_332;

import org.evvirio.text.BlockParser;
import org.evvirio.text.ParseResult;
import org.evvirio.text.VisualLine;

/**
 * Represents a horizontal line (<hr>).
 *
 */
public class HorizontalRule implements VisualLine {

    /**
     * Space above and below the 1 px line; the line sits at y + padding.
     */
    private final int padding = 2;
    private final int width;

    public HorizontalRule(int width) {
        this.width = width;
    }

    @Override
    public void render(class_332 context, class_327 textRenderer, int x, int y) {
        // Draw a line in the middle of its allocated height
        context.method_51738(x, x + this.width, y + this.padding, 0xFF808080);
    }

    @Override
    public int getHeight(class_327 textRenderer) {
        // 1 + 2 * 2 = 5 px in total.
        return 1 + (this.padding * 2); // 1px line + padding
    }

    /**
     * The "apprentice" for horizontal rule lines (---, ___, etc.).
     * This is an "instant" parser.
     */
    public static class Parser implements BlockParser {
        /**
         * One of - _ * + = ~ followed by at least two more of the same character (backreference),
         * with spaces allowed between them. "- - -" and "***" match, but "-*-" and "--" do not.
         */
        private static final Pattern HR_PATTERN = Pattern.compile("^\\s*([-_*+=~])(?:\\s*\\1){2,}\\s*$");

        @Override
        public boolean canStart(String line, List<VisualLine> lines, String lastLine, int lastLineCount, int maxWidth) {
            if (HR_PATTERN.matcher(line.trim()).matches()) {
                // The width is fixed when the line is parsed.
                lines.add(new HorizontalRule(maxWidth));
                return true;
            }
            return false;
        }

        @Override
        public ParseResult continueParsing(String line, List<VisualLine> lines, int maxWidth) {
            return ParseResult.REJECTED;
        }

        @Override
        public boolean isInstant() {
            return true;
        }
    }
}
