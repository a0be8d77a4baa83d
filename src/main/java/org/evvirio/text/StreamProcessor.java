package org.evvirio.text;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

import org.evvirio.text.components.Blockquote;
import org.evvirio.text.components.CodeBlock;
import org.evvirio.text.components.Header;
import org.evvirio.text.components.HorizontalRule;
import org.evvirio.text.components.StandardLine;
import org.evvirio.text.components.Table;

/**
 * The main orchestrator class for the chat message markdown parser.
 * This class is the central point of control for handling incoming text
 * chunks, managing parsing state, invoking the block parsers, and converting
 * the result into a list of renderable {@link VisualLine} objects.
 */
public class StreamProcessor {
	/**
	 * Read once at class load, so the client instance and its text renderer must already exist.
	 */
	private static final class_327 textRenderer = class_310.method_1551().field_1772;
	/**
	 * List order sets priority: the first parser whose canStart returns true takes the line.
	 */
	private static final List<BlockParser> blockParsers = List.of(new Header.Parser(), new HorizontalRule.Parser(), new CodeBlock.Parser(), new Blockquote.Parser(), new Table.Parser());

	private final StringBuilder incomingBuffer = new StringBuilder();
	private final StringBuilder currentLineBuffer = new StringBuilder();

	private final List<VisualLine> visualLines = new ArrayList<>();

	/**
	 * Preview of the unfinished last line. It is rebuilt on each chunk and cleared once that line
	 * completes.
	 */
	private final List<VisualLine> liveLines = new ArrayList<>();

	private String lastLine = "";
	private BlockParser activeBlockParser = null;
	private int lastLineCount;
	private int maxWidth;
	private int height;

	/**
	 * Processes a single chunk of incoming text. It buffers text, handles line
	 * completion, and triggers the parsing and dispatching logic.
	 *
	 * @param chunk The incoming text data.
	 */
	public void processChunk(String chunk) {
		// Tabs become four spaces before any width is measured.
		incomingBuffer.append(chunk.replace("\t", "    "));

		int newlineIndex;
		while ((newlineIndex = incomingBuffer.indexOf("\n")) != -1) {
			// Dropping '\r' makes CRLF input produce the same lines as LF input.
			String linePart = incomingBuffer.substring(0, newlineIndex).replace("\r", "");
			currentLineBuffer.append(linePart);

			// The pending partial line is completed first; only then is it removed from
			// incomingBuffer along with its newline.
			finalizeCurrentLine();

			incomingBuffer.delete(0, newlineIndex + 1);
		}

		// Text after the last newline stays in currentLineBuffer and is only previewed, without
		// block parsing.
		if (!incomingBuffer.isEmpty()) {
			currentLineBuffer.append(incomingBuffer);
			incomingBuffer.setLength(0);
			updateLivePreview();
		}
		calculateHeight();
	}

	/**
	 * Processes a single line of text that no block parser handled.
	 * Handles list conversion and passes the content to the {@link TextWrapper}.
	 *
	 * @param rawLine The raw line of text.
	 * @param targetList The list to which the final visual lines should be added.
	 */
	private void handleLine(String rawLine, List<VisualLine> targetList) {
		String trimmedLine = rawLine.trim();

		// Only '*', '+' or '-' followed by a space becomes a bullet. "  - item" gives "  • item",
		// while "-x" stays unchanged.
		if (trimmedLine.length() > 1 && trimmedLine.charAt(1) == ' ') {
			char firstChar = trimmedLine.charAt(0);
			if (List.of('*', '+', '-').contains(firstChar)) {
				int indentEndIndex = 0;
				while (indentEndIndex < rawLine.length() && Character.isWhitespace(rawLine.charAt(indentEndIndex))) {
					indentEndIndex++;
				}

				String indent = rawLine.substring(0, indentEndIndex);

				// +2 skips the marker and the space after it.
				String rest = rawLine.substring(indentEndIndex + 2);

				rawLine = indent + "\u2022 " + rest;
			}
		}

		List<InlineParser.StyledSegment> styledSegments = InlineParser.parse(rawLine);
		List<class_5250> wrappedTextLines = TextWrapper.wrap(styledSegments, textRenderer, maxWidth);
		for (class_5250 textLine : wrappedTextLines) {
			targetList.add(new StandardLine(textLine));
		}
	}

	/**
	 * Processes the contents of the final, confirmed {@code currentLineBuffer}.
	 * This runs the full block parser dispatch once per line to ensure
	 * stability with multi-line constructs like tables.
	 */
	private void finalizeCurrentLine() {
		String line = currentLineBuffer.toString();
		boolean blockHandled = false;

		if (activeBlockParser == null) {
			for (BlockParser parser : blockParsers) {
				if (parser.canStart(line, visualLines, lastLine, lastLineCount, maxWidth)) {
					// Instant parsers finish their line inside canStart, so no parser stays
					// active.
					this.activeBlockParser = parser.isInstant() ? null : parser;
					blockHandled = true;
					break;
				}
			}
		} else {
			ParseResult parseResult = activeBlockParser.continueParsing(line, visualLines, maxWidth);

			// FINISH and REJECTED both end the block; only REJECTED lets the line fall through to
			// handleLine.
			activeBlockParser = parseResult != ParseResult.CONTINUE ? null : activeBlockParser;

			blockHandled = parseResult != ParseResult.REJECTED;
		}

		// Measured after any block output, so lastLineCount counts only handleLine's lines and is
		// 0 for block-handled lines.
		int vLinesSize = visualLines.size();

		if (!blockHandled) handleLine(line, visualLines);
		lastLine = line;

		lastLineCount = visualLines.size() - vLinesSize;

		currentLineBuffer.setLength(0);
		liveLines.clear();
	}

	/**
	 * Generates a temporary visual representation of the line currently
	 * being typed. This is always a simple word-wrapped view without
	 * block processing.
	 */
	private void updateLivePreview() {
		liveLines.clear();
		handleLine(currentLineBuffer.toString(), liveLines);
	}

	/**
	 * Call when stream is done to process and convert any remaining partially
	 * completed lines in the buffers to VisualLines.
	 */
	public void finish() {
		// processChunk leaves no text here, so this only covers chunks that were never passed
		// through it.
		if (!incomingBuffer.isEmpty()) {
			currentLineBuffer.append(incomingBuffer);
			incomingBuffer.setLength(0);
		}

		// Finalizing replaces the live preview with block-parsed lines.
		if (!currentLineBuffer.isEmpty()) {
			finalizeCurrentLine();
		}
		calculateHeight();
	}

	/**
	 * Clears all existing content and processes a new full string of markdown.
	 * This is the main entry point for initial message creation or updates.
	 *
	 * @param content The full markdown string.
	 * @param maxWidth The maximum pixel width for rendering.
	 */
	public void processContent(String content, int maxWidth) {
		this.maxWidth = maxWidth;
		// Empty content returns before anything is cleared, so earlier lines remain; only maxWidth
		// changes.
		if (content.isEmpty()) return;

		this.incomingBuffer.setLength(0);
		this.currentLineBuffer.setLength(0);
		this.visualLines.clear();
		this.liveLines.clear();
		lastLine = "";
		activeBlockParser = null;
		lastLineCount = 0;

		// A last line without a trailing newline stays a live preview until finish() is called.
		processChunk(content);
	}

	/**
	 * Renders all finalized and live visual lines to the screen.
	 *
	 * @param context The draw context.
	 * @param x The starting x position.
	 * @param y The starting y position.
	 */
	public void render(class_332 context, int x, int y) {
		for (VisualLine visualLine : visualLines) {
			visualLine.render(context, textRenderer, x, y);
			y += visualLine.getHeight(textRenderer);
		}
		// Live lines are drawn below the finalized ones, matching the order used in
		// calculateHeight.
		for (VisualLine visualLine : liveLines) {
			visualLine.render(context, textRenderer, x, y);
			y += visualLine.getHeight(textRenderer);
		}
	}

	/**
	 * Calculates the total height of all rendered content by summing the
	 * heights of all finalized and live visual lines.
	 */
	public void calculateHeight() {
		// This local shadows the field; the cached value is only replaced at the end.
		int height = 0;
		for (VisualLine visualLine : visualLines) {
			height += visualLine.getHeight(textRenderer);
		}
		for (VisualLine visualLine : liveLines) {
			height += visualLine.getHeight(textRenderer);
		}

		this.height = height;
	}

	/**
	 * @return The cached total height of the rendered text content.
	 */
	public int getHeight() {
        return height;
    }
}
