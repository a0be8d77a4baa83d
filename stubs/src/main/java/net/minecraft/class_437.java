// Stand-in for the game's Screen: children, focus, dragging and the hovered element, routing input
// as the game does (keys and characters to the focused element, Escape closes the screen, scroll to
// the hovered element, drag and release to the focused one).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class class_437 {
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;
    public int field_22789;
    public int field_22790;

    /**
     * The title is ignored here, unlike the game's Screen, which keeps it for its getTitle method.
     */
    protected class_437(class_2561 title) {
    }

    /** Called by the client when the screen is shown. */
    public void init(int width, int height) {
        field_22789 = width;
        field_22790 = height;
        children.clear();
        drawables.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        children.add(child);
        drawables.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        children.remove(child);
        drawables.remove(child);
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : List.copyOf(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public void method_25393() {
    }

    public void method_25432() {
    }

    public Optional<class_364> method_19355(double mouseX, double mouseY) {
        return children.stream().filter(child -> child.method_25405(mouseX, mouseY)).findFirst();
    }

    /**
     * Focusing the element that already has focus unfocuses and refocuses it here, where the
     * game's Screen leaves an unchanged focus alone.
     */
    public void method_25395(class_364 element) {
        if (focused != null) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    public void method_25398(boolean dragging) {
        this.dragging = dragging;
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        Optional<class_364> hovered = method_19355(click.comp_4798(), click.comp_4799());
        if (hovered.isPresent() && hovered.get().method_25402(click, doubled)) {
            method_25395(hovered.get());
            if (click.method_74245() == 0) method_25398(true);
            return true;
        }
        return false;
    }

    public boolean method_25406(class_11909 click) {
        if (click.method_74245() == 0 && dragging) {
            dragging = false;
            return focused != null && focused.method_25406(click);
        }
        return false;
    }

    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return focused != null && dragging && click.method_74245() == 0 && focused.method_25403(click, deltaX, deltaY);
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return method_19355(mouseX, mouseY).filter(child -> child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)).isPresent();
    }

    public boolean method_25404(class_11908 input) {
        // Escape always closes here, with no shouldCloseOnEsc check, and Tab or arrow keys don't
        // move focus as in the game.
        if (input.method_74228() == 256) { // Escape
            class_310.method_1551().method_1507(null);
            return true;
        }
        return focused != null && focused.method_25404(input);
    }

    public boolean method_25400(class_11905 input) {
        return focused != null && focused.method_25400(input);
    }
}
