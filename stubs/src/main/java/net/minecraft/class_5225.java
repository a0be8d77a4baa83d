// Stand-in for the game's TextHandler line wrapper: breaks after spaces, keeps trailing spaces on
// the line they end ("hello world" gives "hello ", "world"), breaks at '\n' and cuts words wider
// than a line.
package net.minecraft;

public class class_5225 {
    private final class_327 renderer;

    class_5225(class_327 renderer) {
        this.renderer = renderer;
    }

    public void method_27485(String text, int maxWidth, class_2583 style, boolean retainTrailingWordSplit, class_5229 consumer) {
        int start = 0;
        while (start < text.length()) {
            int width = 0, lastBreak = -1, end = start;
            while (end < text.length() && text.charAt(end) != '\n') {
                char c = text.charAt(end);
                int charWidth = renderer.method_1727(String.valueOf(c));
                if (width + charWidth > maxWidth) {
                    if (c == ' ') {
                        while (end < text.length() && text.charAt(end) == ' ') end++;
                    } else if (lastBreak > start) {
                        end = lastBreak;
                    } else if (end == start) {
                        end++;
                    }
                    break;
                }
                width += charWidth;
                end++;
                if (c == ' ') lastBreak = end;
            }
            consumer.accept(style, start, end);
            start = end < text.length() && text.charAt(end) == '\n' ? end + 1 : end;
        }
    }

    public interface class_5229 {
        void accept(class_2583 style, int start, int end);
    }
}
