// Stand-in for the game's KeyInput: a GLFW key code with modifier bits (1 shift, 2 control).
package net.minecraft;

public record class_11908(int key, int scancode, int modifiers) {
    public int method_74228() {
        return key;
    }

    public boolean method_74239() {
        return (modifiers & 1) != 0;
    }

    public boolean method_74240() {
        return (modifiers & 2) != 0;
    }

    private boolean controlOnly(int code) {
        return key == code && modifiers == 2;
    }

    public boolean method_74242() {
        return controlOnly(67); // Ctrl+C
    }

    public boolean method_74243() {
        return controlOnly(86); // Ctrl+V
    }

    public boolean method_74244() {
        return controlOnly(88); // Ctrl+X
    }
}
