// Stand-in for the game's Style: an immutable colour plus bold, italic and strikethrough flags,
// where an unset value is inherited from a parent style. Equal by value.
package net.minecraft;

public record class_2583(Integer color, Boolean bold, Boolean italic, Boolean strikethrough) {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null);

    /** withColor: the game keeps the RGB part of the colour. */
    public class_2583 method_36139(int color) {
        return new class_2583(color & 0xFFFFFF, bold, italic, strikethrough);
    }

    public class_2583 method_10978(Boolean italic) {
        return new class_2583(color, bold, italic, strikethrough);
    }

    public class_2583 method_36140(Boolean strikethrough) {
        return new class_2583(color, bold, italic, strikethrough);
    }

    public class_2583 withFormatting(class_124 formatting) {
        return new class_2583(formatting.rgb, bold, italic, strikethrough);
    }

    /** withParent: values unset here are taken from the parent. */
    public class_2583 method_27702(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, strikethrough != null ? strikethrough : parent.strikethrough);
    }

    public boolean method_10984() {
        return Boolean.TRUE.equals(bold);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        if (color != null) out.append(String.format("#%06X", color));
        if (method_10984()) out.append(out.length() > 1 ? "," : "").append("bold");
        if (Boolean.TRUE.equals(italic)) out.append(out.length() > 1 ? "," : "").append("italic");
        if (Boolean.TRUE.equals(strikethrough)) out.append(out.length() > 1 ? "," : "").append("strikethrough");
        return out.append("}").toString();
    }
}
