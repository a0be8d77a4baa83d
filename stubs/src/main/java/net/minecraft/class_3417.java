// Stand-in for the game's SoundEvents: the button click.
package net.minecraft;

public class class_3417 {
    public static final class_2960 field_15015 = class_2960.method_60655("minecraft", "ui.button.click");
}
