package org.evvirio.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_5250;

/**
 * Responsible for the core task of taking parsed, styled text segments and
 * breaking them into lines that fit within a given max width. It uses a
 * special regex tokenizer that preserves whitespace, which makes the wrapping
 * logic simpler and more robust.
 */
public class TextWrapper {
	/**
	 * The text splits into alternating runs of whitespace and non-whitespace, so no characters are
	 * lost.
	 */
	private static final Pattern TOKENIZER = Pattern.compile("\\S+|\\s+");
	private static final class_2583 EMPTY_STYLE = class_2583.field_24360;

	/**
	 * Wraps a list of styled segments to fit a given max width.
	 *
	 * @param segments A list of segments from the {@link InlineParser}.
	 * @param textRenderer The text renderer used for width calculation.
	 * @param maxTextWidth The maximum allowed width for a line.
	 * @return A list of text objects, where each object represents one line.
	 */
	public static List<class_5250> wrap(List<InlineParser.StyledSegment> segments, class_327 textRenderer, int maxTextWidth) {
		List<class_5250> wrappedLines = new ArrayList<>();
		class_5250 currentLine = class_2561.method_43473();
		int currentWidth = 0;

		for (InlineParser.StyledSegment segment : segments) {
			Matcher matcher = TOKENIZER.matcher(segment.text());
			while (matcher.find()) {
				String tokenString = matcher.group();
				class_5250 styledToken = class_2561.method_43470(tokenString).method_10862(segment.style());

				int tokenWidth = textRenderer.method_27525(styledToken);
				// Only non-whitespace tokens can start a new line. Whitespace that does not fit
				// matches no branch below and is dropped.
				boolean isWord = !tokenString.trim().isEmpty();

				// A word that overflows a non-empty line starts a new line, so spaces stay at the
				// end of the previous line.
				if (isWord && currentWidth != 0 && currentWidth + tokenWidth > maxTextWidth) {
					wrappedLines.add(currentLine);
					currentLine = class_2561.method_43473();
					currentWidth = 0;
				}

				// Only a word wider than a whole empty line is split character by character.
				if (isWord && tokenWidth > maxTextWidth && currentWidth == 0) {
					currentLine = wrapLongToken(styledToken, wrappedLines, textRenderer, maxTextWidth);
					currentWidth = textRenderer.method_27525(currentLine);
				} else if (currentWidth + tokenWidth <= maxTextWidth) {
					currentLine.method_10852(styledToken);
					currentWidth += tokenWidth;
				} else if (isWord) {
					wrappedLines.add(currentLine);
					currentLine = styledToken;
					currentWidth = tokenWidth;
				}
			}
		}

		// An empty trailing line is skipped, but at least one line is always returned.
		if (!currentLine.getString().isEmpty()) {
			wrappedLines.add(currentLine);
		}

		if (wrappedLines.isEmpty()) {
			wrappedLines.add(class_2561.method_43473());
		}

		return wrappedLines;
	}

	/**
	 * A static helper method to handle the "last resort" case where a single
	 * word is wider than the available space.
	 *
	 * @param longToken The single token that is too long to fit.
	 * @param wrappedLines The master list of lines to add completed parts to.
	 * @param textRenderer The text renderer for width calculation.
	 * @param maxTextWidth The maximum allowed width.
	 * @return The final part of the broken-up word.
	 */
	private static class_5250 wrapLongToken(class_5250 longToken, List<class_5250> wrappedLines, class_327 textRenderer, int maxTextWidth) {
		StringBuilder part = new StringBuilder();
		int partWidth = 0;

		for (char c : longToken.getString().toCharArray()) {
			int charWidth = textRenderer.method_1727(String.valueOf(c));
			// Split before the character that would overflow. With maxTextWidth 10 and 4-pixel
			// characters, "abcde" yields "ab", "cd" and returns "e".
			if (partWidth + charWidth > maxTextWidth) {
				// Every part keeps the style of the original token.
				wrappedLines.add(class_2561.method_43470(part.toString()).method_10862(longToken.method_10866()));
				part.setLength(0);
				partWidth = 0;
			}
			part.append(c);
			partWidth += charWidth;
		}
		return class_2561.method_43470(part.toString()).method_10862(longToken.method_10866());
	}

	/**
	 * An overloaded convenience method that accepts a complex, pre-styled
	 * text object instead of a list of simple segments.
	 *
	 * @param text The root text object to wrap.
	 * @param textRenderer The text renderer for width calculation.
	 * @param maxTextWidth The maximum allowed width.
	 * @return A list of wrapped text lines.
	 */
	public static List<class_5250> wrap(class_5250 text, class_327 textRenderer, int maxTextWidth) {
		List<InlineParser.StyledSegment> segments = new ArrayList<>();

		// Each styled run becomes one segment; returning empty lets the visit continue through all
		// runs.
		text.method_27658((style, string) -> {
			segments.add(new InlineParser.StyledSegment(string, style));
			return Optional.empty();
		}, EMPTY_STYLE);

		return wrap(segments, textRenderer, maxTextWidth);
	}
}
