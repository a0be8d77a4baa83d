/*
 * Lays out and draws a collapsible sidebar made of a hamburger toggle, a new-chat button and the
 * ChatList below them, and routes mouse input to these parts. The expanded flag is static, so
 * every Sidebar shares it and a new instance opens in whatever state the last toggle left. init
 * places the children relative to the sidebar's bounds; toggle runs it again before asking
 * ChatScreen to refresh. Clicks are tried on the toggle first, then the new-chat button, then the
 * list, while scroll, drag and release go straight to the list.
 */
package org.evvirio.gui.sidebar;

import net.minecraft.class_11909;
import net.minecraft.class_332;

import org.evvirio.Constants;
import org.evvirio.chat.ChatManager;
import org.evvirio.gui.ChatScreen;
import org.evvirio.gui.components.Button;
import org.evvirio.gui.components.Widget;
import org.evvirio.render.Renderer;
import org.evvirio.utils.ColorUtils;
import org.joml.Vector4f;

public class Sidebar extends Widget {
    private static boolean isExpanded = false;

    private final ExpandButton expandButton = new ExpandButton();
    private final Button chatButton = new Button(Constants.NEW_CHAT);
    private final ChatList chatList = new ChatList(this);

    public Sidebar(int x, int y, int width, int height) {
        init(x, y, width, height);
    }

    @Override
    public void init() {
        expandButton.init(x + 4, y + 4);
        chatButton.init(x + 10, y + 35, width - 20, 21);

        // The list starts 10 pixels below the new-chat button and fills the rest of the height;
        // with y = 0 and height = 300 it starts at 66 and is 234 tall.
        final int chatListY = y + 35 + 21 + 10;
        chatList.init(x, chatListY, width, y + height - chatListY);
    }

    public void toggle() {
        isExpanded = !isExpanded;
        init();
        ChatScreen.updateDisplay(false, false);
    }

    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // When collapsed, only the toggle is drawn.
        if (isExpanded) {
            int color = ColorUtils.applyBgOpacity(0xFF141519);
            Renderer.drawRect(context, x + 1, y + 1, width - 1, height - 2, new Vector4f(0, 0, 0, 8), color);
            Renderer.drawBorder(context, x + 1, y + 1, width - 1, height - 2, new Vector4f(0, 0, 0, 8), 2,
                    0x10FFFFFF);

            // divider
            context.method_51742(x + width, y, y + height - 1, 0x80000000);

            Renderer.drawCenteredText(context, Constants.CHATS, x + width / 2, y + 10);

            chatButton.render(context, mouseX, mouseY);
            // The list is drawn, and so refreshes its hover state, only while the sidebar is
            // expanded.
            chatList.renderWidget(context, mouseX, mouseY, deltaTicks);
        }
        expandButton.render(context, mouseX, mouseY);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (expandButton.isHovered()) {
            toggle();
            return true;
        }
        if (chatButton.isHovered()) {
            ChatManager.getInstance().createChat();
            disableFocus();
            return true;
        }
        return chatList.method_25402(click, doubled);
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return chatList.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return chatList.method_25403(click, deltaX, deltaY);
    }

    public boolean method_25406(class_11909 click) {
        return chatList.method_25406(click);
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // When collapsed, only the toggle button counts as being over the sidebar; when expanded,
        // the whole widget area does.
        if (!isExpanded && expandButton.isHovered()) return true;
        return isExpanded && super.isHovered();
    }

    public ChatList getChatList() {
        return chatList;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Hamburger toggle: a 19-pixel square with three 6-pixel lines spaced two pixels apart, drawn
     * over a faint circle while hovered.
     */
    public static class ExpandButton extends Button {
        private static final int SIZE = 19;

        public ExpandButton() {
            super(SIZE, SIZE);
        }

        @Override
        public void renderButton(class_332 context) {
            if (isHovered)
                Renderer.drawCircle(context, x, y, width, height, 0x20FFFFFF);

            // hamburger
            context.method_51738(x + 6, x + 12, y + 7, 0xFFFFFFFF);
            context.method_51738(x + 6, x + 12, y + 9, 0xFFFFFFFF);
            context.method_51738(x + 6, x + 12, y + 11, 0xFFFFFFFF);
        }
    }
}
