/*
 * Turns lines of one to six '#' followed by whitespace into header elements, drawn larger for
 * levels 1 to 3. The nested Parser is instant: canStart does all of the work. It strips "**"
 * markers, parses inline styling, and gives segments their bold colour. It then wraps the text to
 * the unscaled width and adds one Header per wrapped line. Each Header draws its text through a
 * scaled matrix, and its height is the scaled line step plus 6 px.
 */
package org.evvirio.text.components;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2583;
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
 * Represents a header line, which can have a larger scale.
 *
 */
public class Header implements VisualLine {

    private final class_5250 text;
    /**
     * Used for both drawing and height, so layout matches what is drawn.
     */
    private final float scale;

    public Header(class_5250 text, float scale) {
        this.text = text;
        this.scale = scale;
    }

    @Override
    public void render(class_332 context, class_327 textRenderer, int x, int y) {
        // Push and pop keep the translate and scale from affecting later drawing. Translating
        // before scaling keeps (x, y) unscaled, with the text drawn at the new origin.
        context.method_51448().pushMatrix();
        context.method_51448().translate(x, y);
        context.method_51448().scale(this.scale, this.scale);
        Renderer.drawText(context, this.text, 0, 0);
        context.method_51448().popMatrix();
    }

    @Override
    public int getHeight(class_327 textRenderer) {
        // With a step of 9 and a scale of 1.5, (int) 13.5 + 6 gives 19.
        return (int) (textRenderer.field_2000 * this.scale) + 6; // Add padding
    }

    /**
     * A self-contained parser/creator for header elements.
     * This is an "instant" parser that also creates the VisualLine.
     */
    public static class Parser implements BlockParser {
        private static final class_327 TEXT_RENDERER = class_310.method_1551().field_1772;
        /**
         * "#Title" (no whitespace) and seven or more '#' fail, because every split of the hashes
         * leaves a '#' where whitespace is required.
         */
        private static final Pattern HEADER_PATTERN = Pattern.compile("^(#{1,6})\\s+(.*)");

        @Override
        public boolean canStart(String line, List<VisualLine> lines, String lastLine, int lastLineCount, int maxWidth) {
            // Cheap check before the regex.
            if (!line.contains("#")) return false; // Performance optimization

            Matcher headerMatcher = HEADER_PATTERN.matcher(line);
            if (!headerMatcher.matches()) return false;

            int level = headerMatcher.group(1).length();
            String content = headerMatcher.group(2);

            // Strip the bold markdown from headers
            content = content.replace("**", "");

            float scale = getScaleForLevel(level);
            List<InlineParser.StyledSegment> segments = new ArrayList<>();
            for (InlineParser.StyledSegment s : InlineParser.parse(content)) {
                // Segments whose style().method_10984() is true are kept as parsed. Every other
                // segment keeps only its text, with class_2583.field_24360 and BOLD_COLOR as its
                // style, so its parsed styling is dropped.
                segments.add(s.style().method_10984() ? s : new InlineParser.StyledSegment(s.text(), class_2583.field_24360.method_36139(InlineParser.BOLD_COLOR)));
            }

            // Wrapping at maxWidth / scale keeps scaled text inside maxWidth; for 300 px at scale
            // 1.5, lines break at 200 unscaled px.
            List<class_5250> wrappedLines = TextWrapper.wrap(segments, TEXT_RENDERER, (int) (maxWidth / scale));
            for (class_5250 textLine : wrappedLines) {
                lines.add(new Header(textLine, scale));
            }
            return true;
        }

        @Override
        public ParseResult continueParsing(String line, List<VisualLine> lines, int maxWidth) {
            // Each header line is fully handled in canStart, so nothing continues.
            return ParseResult.REJECTED; // Headers are always single-line blocks
        }

        @Override
        public boolean isInstant() {
            return true;
        }

        private float getScaleForLevel(int level) {
            return switch (level) {
                // Levels 1 to 3 get 1.5 and levels 4 to 6 get 1.0, since the pattern allows no
                // other levels.
                case 1, 2, 3 -> 1.5f; // #, ##, ###
                default -> 1.0f; // Further levels keep the normal size
            };
        }
    }
}
