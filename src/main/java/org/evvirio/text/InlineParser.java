package org.evvirio.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import net.minecraft.class_2583;

/**
 * Parses a line of text for inline markdown formatting (e.g., *, _, ~, `).
 * It implements a classic stack-based algorithm to correctly
 * handle nested and overlapping styles, then converts the result into a flat
 * list of styled text segments that the renderer can understand.
 */
public class InlineParser {
	private static final class_2583 EMPTY_STYLE = class_2583.field_24360;
	/**
	 * Bold and italic-bold are not a flag here: they apply the BOLD_COLOR value through
	 * method_36139.
	 */
	private static final class_2583 BOLD_STYLE = EMPTY_STYLE.method_36139(InlineParser.BOLD_COLOR);
	private static final class_2583 ITALIC_STYLE = EMPTY_STYLE.method_10978(true);
	private static final class_2583 ITALIC_BOLD_STYLE = ITALIC_STYLE.method_36139(InlineParser.BOLD_COLOR);
	private static final class_2583 STRIKETHROUGH_STYLE = EMPTY_STYLE.method_36140(true);
	public static final int BOLD_COLOR = 0xFFFFFFFF;
	private static final class_2583 INLINE_STYLE = EMPTY_STYLE.method_36139(0xFF676767);

	/**
	 * index is the first character of the run, and length is the run size. The flags come from the
	 * characters on either side of the run.
	 */
	private record Delimiter(int index, int length, char type, boolean canOpen, boolean canClose) {}

	private static class MatchedPair {
		final class_2583 style;
		final int openIndex, openLength;
		final int closeIndex, closeLength;

		MatchedPair(class_2583 style, Delimiter open, Delimiter close) {
			this.style = style;
			this.openIndex = open.index;
			this.openLength = open.length;
			this.closeIndex = close.index;
			this.closeLength = close.length;
		}
	}

	/**
	 * Represents a segment of text with a single, consistent style.
	 * @param text The string content of the segment.
	 * @param style The style to apply to this text.
	 */
	public record StyledSegment(String text, class_2583 style) {}

	private enum EventType {OPEN, CLOSE}
	private record Event(int index, EventType type, class_2583 style, int length) implements Comparable<Event> {
		@Override
		public int compareTo(Event o) {
			// Only index is compared. Indices never repeat, because each delimiter belongs to at
			// most one pair.
			return Integer.compare(this.index, o.index);
		}
	}

	/**
	 * Parses a line of text, identifying all inline styled segments.
	 * This is the main entry point for the parser.
	 *
	 * @param line The raw line of text (can be null or empty).
	 * @return A list of {@link StyledSegment} objects, ready for rendering.
	 */
	public static List<StyledSegment> parse(String line) {
		// Null or empty input still yields one empty segment, so the wrapper always gets something
		// to lay out.
		if (line == null || line.isEmpty()) {
			return Collections.singletonList(new StyledSegment("", EMPTY_STYLE));
		}

		// Phase 1: Find all potential formatting delimiters on the line.
		List<Delimiter> delimiters = scanForDelimiters(line);
		// Phase 2: Use the stack algorithm to match them into valid pairs.
		List<MatchedPair> matchedPairs = processDelimiters(delimiters);
		// Phase 3: Convert the matched pairs into a flat list of styled text segments.
		return reconstructSegments(line, matchedPairs);
	}

	/**
	 * The Scanner Phase: Iterates through the line to find and classify all
	 * delimiter runs based on their neighbouring characters.
	 *
	 * @param line The text to scan.
	 * @return A list of all potential {@link Delimiter} objects.
	 */
	private static List<Delimiter> scanForDelimiters(String line) {
		List<Delimiter> delimiters = new ArrayList<>();
		char[] chars = line.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			char current = chars[i];
			if (current == '*' || current == '_' || current == '~' || current == '`') {
				int start = i;
				// Collapse a run of the same character; afterwards i sits on the run's last
				// character.
				while (i + 1 < chars.length && chars[i + 1] == current) {
					i++;
				}

				// Line start and end count as whitespace, so a run at the start can open and a run
				// at the end can close.
				char prevChar = (start > 0) ? chars[start - 1] : ' ';
				char nextChar = (i < chars.length - 1) ? chars[i + 1] : ' ';

				// A run opens before non-whitespace and closes after non-whitespace.
				// An underscore run between two letters or digits is part of the word.
				boolean canOpen = !Character.isWhitespace(nextChar);
				boolean canClose = !Character.isWhitespace(prevChar);

				// In snake_case_name both underscores can neither open nor close, so they stay
				// literal.
				if (current == '_' && Character.isLetterOrDigit(prevChar) && Character.isLetterOrDigit(nextChar)) {
					canOpen = false;
					canClose = false;
				}

				delimiters.add(new Delimiter(start, i - start + 1, current, canOpen, canClose));
			}
		}
		return delimiters;
	}

	/**
	 * The Processor Phase: Uses a stack to match opening and closing delimiters,
	 * correctly resolving nesting and priority.
	 *
	 * @param delimiters The list of delimiters found by the scanner.
	 * @return A list of valid {@link MatchedPair} objects.
	 */
	private static List<MatchedPair> processDelimiters(List<Delimiter> delimiters) {
		List<MatchedPair> matchedPairs = new ArrayList<>();
		Stack<Integer> openerStack = new Stack<>();

		for (int i = 0; i < delimiters.size(); i++) {
			Delimiter currentDelimiter = delimiters.get(i);

			// A run that can both open and close tries to close first.
			if (currentDelimiter.canClose) {
				int openerIndexInStack = -1;
				// Search the stack from top to bottom for the most recent compatible opener.
				for (int j = openerStack.size() - 1; j >= 0; j--) {
					Delimiter potentialOpener = delimiters.get(openerStack.get(j));
					// Pairs need the same character and the same run length, so "**" never closes
					// "*".
					if (potentialOpener.type == currentDelimiter.type && potentialOpener.length == currentDelimiter.length) {
						openerIndexInStack = j;
						break;
					}
				}

				if (openerIndexInStack != -1) {
					Delimiter opener = delimiters.get(openerStack.get(openerIndexInStack));
					class_2583 style = getStyle(opener.type, opener.length);
					matchedPairs.add(new MatchedPair(style, opener, currentDelimiter));
					// Openers above the matched one stay on the stack and can still pair later.
					openerStack.remove(openerIndexInStack);
					continue; // Pair successfully matched, move to the next delimiter.
				}
			}

			// A closer that found no opener is pushed as an opener if it is allowed to open.
			if (currentDelimiter.canOpen) {
				openerStack.push(i);
			}
		}
		// Unmatched delimiters produce no events, so their characters remain in the output text.
		return matchedPairs;
	}

	/**
	 * Determines the correct style object based on the delimiter's type and length.
	 *
	 * @param type The character of the delimiter (*, _, ~, `).
	 * @param length The number of delimiter characters (e.g., 1 for italic, 2 for bold).
	 * @return The corresponding style.
	 */
	private static class_2583 getStyle(char type, int length) {
		if (type == '`') return INLINE_STYLE;
		// A single '~', and '*' or '_' runs longer than three, still pair and have their markers
		// removed, but add no style.
		if (type == '~' && length == 2) return STRIKETHROUGH_STYLE;
		if (type == '*' || type == '_') {
			return switch (length) {
				case 1 -> ITALIC_STYLE;
				case 2 -> BOLD_STYLE;
				case 3 -> ITALIC_BOLD_STYLE;
				default -> EMPTY_STYLE;
			};
		}
		return EMPTY_STYLE;
	}

	/**
	 * The final building phase: Converts the matched pairs into a list of
	 * clean, styled text segments by generating open/close events and
	 * iterating through them.
	 */
	private static List<StyledSegment> reconstructSegments(String line, List<MatchedPair> matchedPairs) {
		List<Event> events = new ArrayList<>();
		for (MatchedPair pair : matchedPairs) {
			events.add(new Event(pair.openIndex, EventType.OPEN, pair.style, pair.openLength));
			events.add(new Event(pair.closeIndex, EventType.CLOSE, pair.style, pair.closeLength));
		}
		// Sorting by index lets the sweep below cut the line left to right.
		Collections.sort(events);

		List<StyledSegment> segments = new ArrayList<>();
		Stack<class_2583> styleStack = new Stack<>();
		styleStack.push(EMPTY_STYLE);
		// The styles of the open spans, in opening order; styleStack holds them combined.
		List<class_2583> openStyles = new ArrayList<>();

		int currentIndex = 0;
		for (Event event : events) {
			if (event.index > currentIndex) {
				String textSegment = line.substring(currentIndex, event.index);
				segments.add(new StyledSegment(textSegment, styleStack.peek()));
			}

			if (event.type == EventType.OPEN) {
				// The new style is derived from the current top, so an inner span builds on its
				// enclosing one.
				class_2583 newStyle = styleStack.peek().method_27702(event.style);
				styleStack.push(newStyle);
				openStyles.add(event.style);
			} else {
				// The closed span leaves wherever it sits, and the spans opened after it are
				// combined again without it, so crossing spans keep their own styles. The base
				// style is never popped, so peek never fails on an empty stack.
				int level = openStyles.lastIndexOf(event.style);
				openStyles.remove(level);
				styleStack.setSize(level + 1);
				for (class_2583 style : openStyles.subList(level, openStyles.size())) {
					styleStack.push(styleStack.peek().method_27702(style));
				}
			}
			// Skip the delimiter characters themselves: a closing "**" at index 10 resumes text at
			// 12.
			currentIndex = event.index + event.length;
		}

		if (currentIndex < line.length()) {
			segments.add(new StyledSegment(line.substring(currentIndex), styleStack.peek()));
		}

		return segments;
	}
}
