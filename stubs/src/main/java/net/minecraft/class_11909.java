// Stand-in for the game's Click: mouse position, button and modifier bits (1 shift, 2 control).
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, int button, int modifiers) {
    public int method_74245() {
        return button;
    }

    public boolean method_74239() {
        return (modifiers & 1) != 0;
    }
}
