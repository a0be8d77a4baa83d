/*
 * Draws a vertically scrolling list of chat summaries from BackendService, grouped under one
 * header per DateGroup in enum order, and turns clicks on it into loading a chat or opening a
 * per-chat Delete dropdown. getMaxOffset and renderWidget use the same spacing: 19 pixels per
 * header and per row, plus 10 after every group except OLDER. Because of that, the scrollbar range
 * matches what is drawn. renderWidget records the hovered chat, the options-button state and the
 * dropdown anchor, and method_25402 reads them, so a click acts on the last rendered frame. The
 * dropdown is placed in unscrolled content coordinates, so its drawing and hit tests add the
 * scroll offset back.
 */
package org.evvirio.gui.sidebar;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.class_11876;
import net.minecraft.class_11909;
import net.minecraft.class_332;

import org.evvirio.chat.ChatManager;
import org.evvirio.chat.ChatSummary;
import org.evvirio.chat.DateGroup;
import org.evvirio.gui.components.Scrollbar;
import org.evvirio.gui.components.Widget;
import org.evvirio.gui.components.dropdown.Dropdown;
import org.evvirio.network.BackendService;
import org.evvirio.render.Renderer;
import org.evvirio.utils.TextUtils;

public class ChatList extends Widget {
    private final Scrollbar scrollbar = new Scrollbar();
    private final Sidebar sidebar;

    /**
     * Set on each render to the row under the mouse, or left null when there is none; the click
     * handler reads it.
     */
    private ChatSummary hoveredChat;
    private boolean isOptionsButtonHovered;

    private Dropdown dropdown;
    /**
     * Top-left of the next dropdown in content coordinates, taken from the hovered options button
     * during render and used when a click opens the dropdown.
     */
    private int dropdownX, dropdownY;

    public ChatList(Sidebar sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    protected void init() {
        // The scrollbar sits on the right edge and is sized from the content height of the current
        // summaries.
        scrollbar.init(y, height, x + width, getMaxOffset());
    }

    /**
     * Sums the height of every non-empty group: a 19-pixel header (10 + 9), 19 per chat, and a
     * 10-pixel gap after each group other than OLDER. For example, a non-OLDER group with 3 chats
     * adds 10 + 9 + 57 + 10 = 86. Missing or empty groups add nothing, and the summaries are
     * fetched again on every call.
     */
    public int getMaxOffset() {
        Map<DateGroup, List<ChatSummary>> groupedChats = BackendService.getChatSummaries();

        return Arrays.stream(DateGroup.values())
                .mapToInt(group -> {
                    List<ChatSummary> chats = groupedChats.get(group);
                    if (chats == null) return 0;

                    int size = chats.size();
                    if (size == 0) return 0;

                    int offset = 10 + 9 + (size * 19);
                    if (group != DateGroup.OLDER) offset += 10;
                    return offset;
                }).sum();
    }

    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        float scrollOffset = scrollbar.getScrollOffset();
        int bottom = y + height - 3;

        // render chats
        context.method_44379(x, y, x + width, bottom);
        context.method_51448().pushMatrix();
        // With the content shifted up by the scroll offset, currentY stays in content space while
        // logicalY below is the matching screen position.
        context.method_51448().translate(0, -scrollOffset);

        Map<DateGroup, List<ChatSummary>> groupedChats = BackendService.getChatSummaries();
        final String currentChatId = ChatManager.getInstance().getChat().getUuid();
        // Cleared before the loop so that a frame with no hovered row leaves the click handler
        // nothing to act on.
        hoveredChat = null;
        isOptionsButtonHovered = false;

        int currentY = y;
        for (DateGroup group : DateGroup.values()) {
            List<ChatSummary> chats = groupedChats.get(group);
            if (chats == null || chats.isEmpty()) continue;

            int logicalY = currentY - (int) scrollOffset;
            // The header is drawn only if some part of its 19-pixel band falls inside the widget
            // on screen.
            if (logicalY + 19 >= y && logicalY <= y + height)
                Renderer.drawText(context, TextUtils.trimString(group.getName(), width - 22), x + 12, currentY, 0xFFAFAFAF);

            currentY += 19;
            for (ChatSummary chat : chats) {
                logicalY = currentY - (int) scrollOffset;
                // Rows wholly above the visible band still advance currentY so later rows keep
                // their places; the first row past the bottom ends this group's loop.
                if (currentY + 19 < y + scrollOffset) {
                    currentY += 19;
                    continue;
                }

                if (currentY > y + height + scrollOffset)
                    break;

                // bg
                final boolean isDropdownHovered = dropdown != null && dropdown.isHovered(mouseX, mouseY + scrollOffset);
                final boolean isSelected = currentChatId != null && currentChatId.equals(chat.uuid());
                // A row is hovered only when no open dropdown covers the mouse and the scrollbar
                // is not being dragged. Its band runs from 6 above the text line to 13 below it on
                // screen, matching the 20-pixel background drawn at currentY - 6, and it stops 10
                // pixels short of each side.
                final boolean isHovered = !isDropdownHovered &&
                        !scrollbar.isDragging() &&
                        mouseY >= y &&
                        mouseY <= bottom &&
                        mouseY >= logicalY - 6 &&
                        mouseY < logicalY + 19 - 6 &&
                        mouseX >= x + 10 &&
                        mouseX < x + width - 10;

                if (isHovered || isSelected) {
                    // When a row is both hovered and selected, the hover color wins.
                    int bgColor = isHovered
                            ? 0x802A2D32
                            : 0x80202227;
                    Renderer.drawRect(context, x + 8, currentY - 6, width - 18, 20, 6f, bgColor);

                    // options
                    if (isHovered) {
                        context.method_74037(class_11876.field_62455);
                        hoveredChat = chat;

                        String dots = "...";
                        int dotsWidth = textRenderer.method_1727(dots);
                        int dotsX = x + width - 18 - dotsWidth;
                        // The dots are drawn at 1.5 times size, so the hit box below uses the
                        // scaled width.
                        float scale = 1.5f;

                        context.method_51448().pushMatrix();
                        context.method_51448().translate(dotsX, currentY - 5);
                        context.method_51448().scale(scale, scale);
                        Renderer.drawText(context, dots, 0, 0, 0xFFFFFFFF);
                        context.method_51448().popMatrix();

                        // circle
                        isOptionsButtonHovered = mouseX >= dotsX - 3 && mouseX < dotsX + (int)(dotsWidth * scale) + 1 &&
                                mouseY >= logicalY - 2 && mouseY < logicalY + 11;
                        // The anchor is updated only while the dots are hovered, so a click that
                        // opens a dropdown uses this row's position: 3 pixels left of the dots and
                        // 11 below the row's text line.
                        if (isOptionsButtonHovered) {
                            Renderer.drawCircle(context, dotsX - 3, currentY - 2, (int)(dotsWidth * scale) + 4, 13, 0x15FFFFFF);
                            dropdownX = dotsX - 3;
                            dropdownY = currentY + 11;
                        }
                    }
                }

                // text
                String chatName = chat.name() == null ? "null" : chat.name();
                // A chat without a name is shown as the text null, and every name is trimmed to
                // the widget width minus 40.
                Renderer.drawText(context, TextUtils.trimString(chatName, width - 40), x + 12, currentY);
                currentY += 19;
            }
            // Matches the 10-pixel gap that getMaxOffset adds after every group except OLDER.
            if (group != DateGroup.OLDER) currentY += 10;
        }
        context.method_51448().popMatrix();
        context.method_44380();

        // The scrollbar is drawn after the list's matrix is popped, so it does not move with the
        // scroll.
        scrollbar.render(context, mouseX, mouseY);

        // render dropdown
        context.method_44379(x, y, x + width + 100, bottom);
        // The dropdown is drawn last, in the same shifted content space it was placed in, with
        // mouse Y moved into that space; the bounds passed just above reach 100 pixels past the
        // list's right edge.
        context.method_51448().pushMatrix();
        context.method_51448().translate(0, -scrollOffset);
        if (dropdown != null)
            dropdown.method_25394(context, mouseX, (int) (mouseY + scrollOffset), deltaTicks);
        context.method_51448().popMatrix();
        context.method_44380();
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Uses the state from the last render. The options button opens a dropdown keyed by the
        // chat's UUID with a single Delete option, while any other part of the row loads that chat
        // and drops the sidebar's focus. Clicks that miss every row go to the scrollbar.
        if (hoveredChat != null) {
            if (isOptionsButtonHovered) {
                String chatUuid = hoveredChat.uuid();
                dropdown = Dropdown.builder(chatUuid)
                        .position(dropdownX, dropdownY)
                        .addOption("Delete", () -> ChatManager.getInstance().removeChat(chatUuid))
                        .build();
            } else {
                ChatManager.getInstance().loadChat(hoveredChat.uuid());
                sidebar.disableFocus();
            }
            return true;
        }

        return scrollbar.mouseClicked(click);
    }

    /**
     * Returns true when the dropdown consumed the click. Clicking the options button of the chat
     * the dropdown belongs to closes it. A click inside it runs handleClick and closes it when
     * that returns true. A click anywhere else closes it and returns false so the click can be
     * handled elsewhere.
     */
    public boolean dropdownClicked(double mouseX, double mouseY) {
        if (dropdown == null) return false;

        if (isOptionsButtonHovered && hoveredChat != null && hoveredChat.uuid().equals(dropdown.getIdentifier())) {
            dropdown = null;
            return true;
        }

        if (dropdown.isHovered(mouseX, mouseY, scrollbar.getScrollOffset())) {
            if (dropdown.handleClick()) dropdown = null;
            return true;
        }

        dropdown = null;
        return false;
    }

    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        // The scroll range is recomputed on every drag from the current summaries.
        return scrollbar.mouseDragged(deltaY, getMaxOffset(), height);
    }

    public boolean method_25406(class_11909 click) {
        return scrollbar.mouseReleased();
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int maxOffset = getMaxOffset();
        // An open dropdown is closed on a wheel event only when the content height is at least the
        // widget height; shorter lists keep it open.
        if (dropdown != null && maxOffset >= height) dropdown = null;
        return scrollbar.mouseScrolled(verticalAmount, maxOffset, height);
    }
}
