package org.evvirio.text;

import java.util.List;

/**
 * Defines the state machine for parsing structured, multi-line markdown blocks.
 * Each implementation is responsible for a specific block type (e.g., tables,
 * code fences). This interface is central to the parsing process, allowing the
 * main processor to delegate line-by-line analysis based on the current context.
 */
public interface BlockParser {
	/**
	 * Analyzes a line to determine if it should start this block type.
	 *
	 * @param line the current line's raw content.
	 * @param lines the full list of processed visual lines.
	 * @param lastLine the raw content of the previous line.
	 * @param lastLineCount the number of visual lines the previous line was wrapped into.
	 * @param maxWidth the maximum available width for content.
	 * @return {@code true} if this processor can handle the block starting from this line.
	 */
	boolean canStart(String line, List<VisualLine> lines, String lastLine, int lastLineCount, int maxWidth);

	/**
	 * After the block has started, this method is called for all subsequent lines
	 * to either accumulate content or terminate the block.
	 *
	 * @param line the line to be processed as part of the active block.
	 * @param lines the full list of visual lines to which this block's content will be added.
     * @param maxWidth the maximum available width for content.
	 * @return {@link ParseResult#CONTINUE} if the block is still active.
	 * {@link ParseResult#FINISH} if the block has concluded with this line.
	 * {@link ParseResult#REJECTED} if the block's state should be cleared and the
	 * line is handled as a standard line instead.
	 */
	ParseResult continueParsing(String line, List<VisualLine> lines, int maxWidth);

	/**
	 * Defines if a block type is a "single-line" element that completes parsing
	 * on the first line it processes. If true, the parser does not stay active for the following lines.
	 *
	 * @return {@code true} if this block parser operates on a single line.
	 */
	default boolean isInstant() {
		// Returning false keeps the parser active, so StreamProcessor sends every later line to
		// continueParsing until it returns FINISH or REJECTED. A true canStart marks the line as
		// handled, so canStart must add that line's visual lines itself.
		return false;
	}
}
