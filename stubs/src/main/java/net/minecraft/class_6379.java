// Stand-in for the game's Selectable, with its selection types and narration hook.
package net.minecraft;

public interface class_6379 {
    class_6380 method_37018();

    void method_37020(class_6382 builder);

    enum class_6380 {
        field_33784, // none
        field_33785, // hovered
        field_33786  // focused
    }
}
