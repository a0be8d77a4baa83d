// Stand-in for the game's KeyBinding: a named key code in a category that counts its presses.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    /** The bindings registered with the game, which its key handler presses. */
    public static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    private final int code;
    private int timesPressed;

    public class_304(String translationKey, int code, class_11900 category) {
        this.code = code;
    }

    /** The game's key handler: counts a press on every binding of the key. */
    public static void onKeyPressed(int code) {
        REGISTERED.stream().filter(binding -> binding.code == code).forEach(binding -> binding.timesPressed++);
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public record class_11900(String id) {
        public static final class_11900 field_62556 = new class_11900("misc");
    }
}
