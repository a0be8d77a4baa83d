/*
 * Builds and draws a pipe-delimited table with per-column alignment and wrapped cells.
 * Parser.canStart fires on a separator line that follows a raw line containing '|' and whose
 * output is StandardLines. It removes those lines, creates a Table with headers from that raw line
 * and alignments from the separator, and sets inTable. Each following line containing '|' adds a
 * body row, and the first line without one ends the table. Every setHeaders or addRow call
 * recomputes the whole layout, which render and getHeight only read.
 */
package org.evvirio.text.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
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
 * A worker that knows how to render a GitHub Flavored Markdown style table.
 * It supports content wrapping and column alignment.
 *
 */
public class Table implements VisualLine {

    private static final class_327 TEXT_RENDERER = class_310.method_1551().field_1772;
    /**
     * Applied on each side of a cell horizontally and above and below each row.
     */
    private static final int CELL_PADDING = 4;

    public enum Alignment { LEFT, CENTER, RIGHT }

    // Data storage during parsing
    private final List<class_5250> headers = new ArrayList<>();
    /**
     * Rows are kept as given, even when their cell count differs from the header count.
     */
    private final List<List<class_5250>> bodyRows = new ArrayList<>();
    private final List<Alignment> alignments = new ArrayList<>();

    // --- CALCULATED LAYOUT DATA ---
    private final List<Integer> columnWidths = new ArrayList<>();
    private final List<Integer> rowHeights = new ArrayList<>(); // Stores the max height of each row (header is index 0)
    /**
     * One list of wrapped lines per column, rebuilt on every layout pass; wrappedBodyRows does the
     * same per row.
     */
    private final List<List<class_5250>> wrappedHeaderText = new ArrayList<>();
    private final List<List<List<class_5250>>> wrappedBodyRows = new ArrayList<>();

    // Constraints & Caches
    private final int outerMaxWidth;
    /**
     * Stays 0 until headers exist, so getHeight returns 0 before setHeaders.
     */
    private int totalHeight;
    private int totalWidth;

    public Table(int maxWidth) {
        this.outerMaxWidth = maxWidth;
    }

    /**
     * Header segments get method_36139(BOLD_COLOR) applied to their style. Body cells in addRow
     * keep their parsed style.
     */
    public void setHeaders(List<String> rawHeaders) {
        // Each header cell joins its styled segments onto an empty text, with BOLD_COLOR applied
        // to each segment's style.
        this.headers.addAll(rawHeaders.stream()
                .map(h -> InlineParser.parse(h).stream()
                        .map(seg -> class_2561.method_43470(seg.text()).method_10862(seg.style().method_36139(InlineParser.BOLD_COLOR)))
                        .reduce(class_2561.method_43473(), class_5250::method_10852))
                .toList());
        // Layout needs headers, since the column count comes from them.
        recalculateLayout();
    }

    public void addRow(List<String> rawCells) {
        this.bodyRows.add(rawCells.stream()
                .map(cell -> InlineParser.parse(cell).stream()
                        .map(seg -> class_2561.method_43470(seg.text()).method_10862(seg.style()))
                        .reduce(class_2561.method_43473(), class_5250::method_10852))
                .collect(Collectors.toList()));
        recalculateLayout();
    }

    public void setAlignments(List<Alignment> alignments) {
        // Appends to any alignments already held; columns beyond the list fall back to LEFT in
        // renderRow.
        this.alignments.addAll(alignments);
    }

    private void recalculateLayout() {
        int numColumns = this.headers.size();
        // Without headers, no layout is built and all cached lists stay empty.
        if (numColumns == 0) return;

        // --- Calculate Ideal & Constrained Column Widths ---
        List<Integer> idealWidths = new ArrayList<>(Collections.nCopies(numColumns, 0));
        // The ideal width of a column is its widest unwrapped cell, header included.
        for (int i = 0; i < numColumns; i++) {
            idealWidths.set(i, TEXT_RENDERER.method_27525(headers.get(i)));
        }
        for (List<class_5250> row : bodyRows) {
            for (int i = 0; i < row.size() && i < numColumns; i++) {
                idealWidths.set(i, Math.max(idealWidths.get(i), TEXT_RENDERER.method_27525(row.get(i))));
            }
        }

        columnWidths.clear();
        // The total also counts padding on both sides of each column plus 1 px per column
        // boundary. Ideal widths of 50 and 70 need 120 + 16 + 1 = 137 px.
        int requiredWidth = idealWidths.stream().mapToInt(w -> w).sum() + (numColumns * (CELL_PADDING * 2)) + (numColumns - 1);
        if (requiredWidth <= this.outerMaxWidth) {
            columnWidths.addAll(idealWidths);
        } else {
            // The space left after padding and boundaries is shared in proportion to the ideal
            // widths. With maxWidth 100, the factor is 83 / 120 and the columns become 34 and 48.
            // The 10 px minimum can push the sum past the budget.
            double shrinkFactor = (double)(this.outerMaxWidth - (numColumns * (CELL_PADDING * 2)) - (numColumns - 1)) / idealWidths.stream().mapToInt(w -> w).sum();
            for (int idealWidth : idealWidths) {
                columnWidths.add(Math.max(10, (int)(idealWidth * shrinkFactor))); // Enforce a minimum width of 10px
            }
        }

        // --- Wrap Content and Calculate Row Heights ---
        wrappedHeaderText.clear();
        wrappedBodyRows.clear();
        rowHeights.clear();
        // A row is at least one line tall even when every cell wraps to nothing.
        int headerMaxLines = 1;
        for (int i = 0; i < numColumns; i++) {
            List<class_5250> wrappedHeader = TextWrapper.wrap(this.headers.get(i), TEXT_RENDERER, columnWidths.get(i));
            wrappedHeaderText.add(wrappedHeader);
            headerMaxLines = Math.max(headerMaxLines, wrappedHeader.size());
        }
        // Row heights hold text lines only; padding is added in the totals and while rendering.
        rowHeights.add(headerMaxLines * TEXT_RENDERER.field_2000);

        for (List<class_5250> row : bodyRows) {
            int rowMaxLines = 1;
            List<List<class_5250>> wrappedRow = new ArrayList<>();
            // Cells beyond the header count are skipped. A short row yields fewer wrapped cells,
            // and renderRow draws only those.
            for (int i = 0; i < row.size() && i < numColumns; i++) {
                List<class_5250> wrappedCell = TextWrapper.wrap(row.get(i), TEXT_RENDERER, columnWidths.get(i));
                wrappedRow.add(wrappedCell);
                rowMaxLines = Math.max(rowMaxLines, wrappedCell.size());
            }
            wrappedBodyRows.add(wrappedRow);
            rowHeights.add(rowMaxLines * TEXT_RENDERER.field_2000);
        }

        // --- Calculate Total Dimensions ---
        this.totalHeight = rowHeights.stream().mapToInt(h -> h).sum() + (CELL_PADDING * 2 * (bodyRows.size() + 1)) + 1;
        // Unlike requiredWidth, this leaves out the 1 px column boundaries.
        this.totalWidth = columnWidths.stream().mapToInt(w -> w).sum() + (CELL_PADDING * 2 * columnWidths.size());
    }

    @Override
    public void render(class_332 context, class_327 textRenderer, int x, int y) {
        if (headers.isEmpty() || columnWidths.isEmpty()) return;

        int currentY = y;

        // Render Headers
        renderRow(context, textRenderer, this.wrappedHeaderText, x, currentY);
        // Moves past the header text and its top and bottom padding.
        currentY += rowHeights.getFirst() + (CELL_PADDING * 2);

        // Header Separator
        context.method_51738(x, x + totalWidth, currentY - CELL_PADDING, 0x80424242);

        // Render Body Rows
        for (int i = 0; i < this.wrappedBodyRows.size(); i++) {
            renderRow(context, textRenderer, this.wrappedBodyRows.get(i), x, currentY);
            currentY += rowHeights.get(i + 1) + (CELL_PADDING * 2);
            // Body Separator
            if (i + 1 < this.wrappedBodyRows.size()) {
                context.method_51738(x, x + totalWidth, currentY -1, 0x802C2C2C);
            }
        }
    }

    private void renderRow(class_332 context, class_327 textRenderer, List<List<class_5250>> wrappedRowData, int x, int y) {
        int currentX = x;
        for (int i = 0; i < wrappedRowData.size(); i++) {
            int contentWidth = columnWidths.get(i);
            List<class_5250> wrappedCell = wrappedRowData.get(i);
            // Columns without a parsed alignment are left-aligned.
            Alignment alignment = (i < this.alignments.size()) ? this.alignments.get(i) : Alignment.LEFT;
            int lineY = y + CELL_PADDING;

            for (class_5250 line : wrappedCell) {
                int lineWidth = textRenderer.method_27525(line);
                int textX = switch (alignment) {
                    // A 40 px line in a 60 px column starts 10 px past the padding; odd
                    // differences round down.
                    case CENTER -> currentX + CELL_PADDING + (contentWidth - lineWidth) / 2;
                    // Right alignment puts the line's end flush with the column's content edge.
                    case RIGHT -> currentX + CELL_PADDING + contentWidth - lineWidth;
                    default -> currentX + CELL_PADDING;
                };
                Renderer.drawText(context, line, textX, lineY);
                lineY += textRenderer.field_2000;
            }
            // Moves to the next column by content width plus both paddings; the layout's 1 px
            // boundary is not added here.
            currentX += contentWidth + (CELL_PADDING * 2);
        }
    }

    @Override
    public int getHeight(class_327 textRenderer) {
        return totalHeight;
    }

    /**
     * The "apprentice" for table elements.
     */
    public static class Parser implements BlockParser {
        /**
         * Matches a line of only '|', '-', ':' and spaces with at least one '-', such as
         * "| :-- | --: |". The pipe and StandardLine checks in canStart narrow it down.
         */
        private static final Pattern SEPARATOR_PATTERN = Pattern.compile("^[\\s|:-]*-[\\s|:-]*$");
        /**
         * Set when a table starts and cleared by the first line without '|'; while set,
         * continueParsing treats the last output element as the table.
         */
        private boolean inTable = false;

        @Override
        public boolean canStart(String line, List<VisualLine> lines, String lastLine, int lastLineCount, int maxWidth) {
            // The separator pattern needs at least one '-'; a table also needs at least two
            // elements already in the output list.
            if (lines.size() < 2 || !SEPARATOR_PATTERN.matcher(line).matches()) return false;
            if (!lastLine.contains("|")) return false;

            if (lines.getLast() instanceof StandardLine) {
                // Removes the visual lines produced for the header's raw line. When lastLineCount
                // exceeds the list size, nothing is removed.
                if (lastLineCount <= lines.size()) {
                    lines.subList(lines.size() - lastLineCount, lines.size()).clear();
                }
                Table table = new Table(maxWidth);
                // Headers come from the raw text of the previous line, not from the removed
                // elements.
                table.setHeaders(parseRow(lastLine));
                table.setAlignments(parseAlignments(line));
                lines.add(table);
                inTable = true;
                return true;
            }
            return false;
        }

        @Override
        public ParseResult continueParsing(String line, List<VisualLine> lines, int maxWidth) {
            if (!inTable) return ParseResult.REJECTED;
            if (!line.contains("|")) {
                inTable = false;
                return ParseResult.REJECTED;
            }

            // The cast relies on the Table still being the last output element, with no other
            // element appended since it was added.
            Table table = (Table) lines.getLast();
            table.addRow(parseRow(line));
            return ParseResult.CONTINUE;
        }

        /**
         * "| a | b |" gives "a" and "b". An empty trailing cell, as in "|a||", is dropped because
         * split discards trailing empty strings.
         */
        private List<String> parseRow(String line) {
            String content = line.trim();
            if (content.startsWith("|")) content = content.substring(1);
            if (content.endsWith("|")) content = content.substring(0, content.length() - 1);
            return Arrays.stream(content.split("\\|")).map(String::trim).collect(Collectors.toList());
        }

        /**
         * ":-:" gives CENTER, "--:" gives RIGHT, and ":--" or "---" give LEFT, one alignment per
         * separator cell.
         */
        private List<Alignment> parseAlignments(String line) {
            List<String> parts = parseRow(line);
            List<Alignment> alignments = new ArrayList<>();
            for (String part : parts) {
                boolean left = part.startsWith(":");
                boolean right = part.endsWith(":");
                if (left && right) alignments.add(Alignment.CENTER);
                else if (right) alignments.add(Alignment.RIGHT);
                else alignments.add(Alignment.LEFT);
            }
            return alignments;
        }
    }
}
