/*
 * Draws the chat screen's top bar: the current chat's name centred over the chat area, plus a list
 * of selectors, which holds one profile button at the right edge. Clicks reach it in two ways.
 * method_25402 opens the dropdown of whichever selector is hovered. dropdownClicked routes a click
 * while a dropdown is open, and must be consulted before other handlers so that open dropdowns can
 * consume or dismiss clicks.
 */
package org.evvirio.gui.header;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_332;

import org.evvirio.chat.ChatManager;
import org.evvirio.gui.ChatScreen;
import org.evvirio.gui.components.Selector;
import org.evvirio.gui.components.Widget;
import org.evvirio.gui.components.dropdown.Dropdown;
import org.evvirio.render.Renderer;

public class Header extends Widget {
    private List<Selector> selectors;

    @Override
    public void init() {
        selectors = new ArrayList<>();
        // Places the button 8 pixels in from the widget's right edge, centred vertically and
        // nudged 2 pixels down.
        selectors.add(new ProfileViewer(x + width - ProfileViewer.SIZE - 8, y + height / 2 - ProfileViewer.SIZE / 2 + 2));
    }

    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        var currentName = ChatManager.getInstance().getChat().getName();
        if (currentName != null) {
            // Centres the name over the chat area reported by ChatScreen rather than over this
            // widget's own x and width.
            var centerX = ChatScreen.getInstance().getLeft() + ChatScreen.getInstance().getChatWidth() / 2;
            Renderer.drawCenteredText(context, currentName, centerX, y + height / 2 - 3);
        }

        for (var selector : selectors) {
            selector.render(context, mouseX, mouseY, deltaTicks);
        }
    }

    /**
     * Returns true when a click is consumed. Clicking the open selector's own button closes it.
     * Clicking inside its dropdown forwards the click and closes it only if handleClick returns
     * true. Clicking anywhere else closes it and keeps looping, so the result is false.
     */
    public boolean dropdownClicked() {
        for (var selector : selectors) {
            if (selector.isOpen()) {
                if (selector.isHovered()) {
                    selector.close();
                    return true;
                } else {
                    Dropdown dropdown = selector.getDropdown();
                    if (dropdown.isHovered()) {
                        if (dropdown.handleClick()) {
                            selector.close();
                        }
                        return true;
                    } else {
                        selector.close();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (var selector : selectors) {
            if (selector.isHovered()) {
                selector.createDropdown();
                return true;
            }
        }
        return false;
    }
}
