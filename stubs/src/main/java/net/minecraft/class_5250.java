// Stand-in for the game's MutableText: literal content, a style and siblings, equal by value.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String content) {
        this.content = content;
    }

    public class_5250 method_27692(class_124 formatting) {
        style = style.withFormatting(formatting);
        return this;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styler) {
        style = styler.apply(style);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(content).method_10862(style);
        siblings.forEach(sibling -> copy.method_10852(sibling.method_27661()));
        return copy;
    }

    @Override
    public <T> Optional<T> method_27658(class_2561.class_5246<T> visitor, class_2583 parent) {
        class_2583 resolved = style.method_27702(parent);
        Optional<T> result = visitor.accept(resolved, content);
        for (class_2561 sibling : siblings) {
            if (result.isPresent()) return result;
            result = sibling.method_27658(visitor, resolved);
        }
        return result;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        method_27658((ignored, text) -> {
            out.append(text);
            return Optional.empty();
        }, class_2583.field_24360);
        return out.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_5250 text && content.equals(text.content) && style.equals(text.style)
                && siblings.equals(text.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(content, style, siblings);
    }

    @Override
    public String toString() {
        // Gives only the plain string here, unlike the game's MutableText, whose toString also
        // shows its style and siblings.
        return getString();
    }
}
