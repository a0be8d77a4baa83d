// Stand-in for the game's TextRenderer: every character is 6 px wide and a line is 9 px high.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;
    private final class_5225 handler = new class_5225(this);

    public int method_1727(String text) {
        return text.length() * 6;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    public class_5225 method_27527() {
        return handler;
    }
}
