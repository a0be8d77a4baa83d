// Stand-in for the game's Text: literal text with a style and appended siblings, visited run by run.
package net.minecraft;

import java.util.Optional;

public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    static class_2561 method_30163(String text) {
        return new class_5250(text);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    String getString();

    class_2583 method_10866();

    class_5250 method_27661();

    /** visit: calls the visitor with each run and its style resolved against the given parent. */
    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String text);
    }
}
