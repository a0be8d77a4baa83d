/*
 * A scrolling view of the current chat's messages. init places each message top to bottom and
 * keeps the running content height in yOffset, which is where later messages go and what the
 * scrollbar is sized by. Rendering walks from the newest message back, clipped and shifted by the
 * scroll offset, then draws toolbars for the newest and the hovered message. Clicks go to the
 * hovered message's toolbar first and then to the scrollbar, while scroll and drag go only to the
 * scrollbar.
 */
package org.evvirio.gui;

import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.evvirio.Constants;
import org.evvirio.chat.Chat;
import org.evvirio.chat.ChatManager;
import org.evvirio.chat.message.ChatMessage;
import org.evvirio.chat.message.Toolbar;
import org.evvirio.gui.components.Scrollbar;
import org.evvirio.gui.components.Widget;
import org.evvirio.render.Renderer;

public class ChatDisplay extends Widget {

    public static final int OFFSET_BETWEEN_MESSAGES = 5;

    private static final int INITIAL_OFFSET = 15;

    private final Scrollbar scrollbar;

    private Chat currentChat;

    private ChatMessage hoveredMsg;

    private int fullWidth;

    private int fullHeight;

    /**
     * Total content height, counting the 15-pixel top gap and 5 pixels after each message; it is
     * also where the next message's top goes, relative to this.y.
     */
    private int yOffset;

    public ChatDisplay() {
        this.scrollbar = new Scrollbar(1.0, 0.0f);
    }

    @Override
    protected void init() {
        ChatScreen chatScreen = ChatScreen.getInstance();
        this.fullWidth = chatScreen.getChatWidth();
        this.fullHeight = chatScreen.getChatHeight();

        // 加载消息
        this.currentChat = ChatManager.getInstance().getChat();
        this.yOffset = INITIAL_OFFSET;
        for (ChatMessage message : this.currentChat.getMessages()) {
            // A first message 40 pixels high sits at y + 15, and the next one at y + 60.
            message.init(this.x, this.y + this.yOffset, this.width);
            this.yOffset += message.getHeight() + OFFSET_BETWEEN_MESSAGES;
        }
        this.scrollbar.init(this.y, this.height, chatScreen.getRight(), this.yOffset);
    }
    
    public void calculateOffset() {
        // Only the total is recomputed from the current heights; no message is moved, so each
        // keeps the position that init or onMessage gave it.
        this.yOffset = INITIAL_OFFSET + this.currentChat.getMessages().stream()
            .mapToInt(c -> c.getHeight() + OFFSET_BETWEEN_MESSAGES)
            .sum();
    }

    public void onMessage(ChatMessage chatMessage) {
        chatMessage.init(this.x, this.y + this.yOffset, this.width);
        this.yOffset += chatMessage.getHeight() + OFFSET_BETWEEN_MESSAGES;
        this.scrollbar.reset();
        this.scrollbar.updateOffset(this.yOffset, this.height);
    }

    public void onMessageUpdate(Chat chat) {
        // Changes to any chat other than the one shown are ignored, matched by UUID.
        if (!chat.getUuid().equals(this.currentChat.getUuid())) { return; }

        this.calculateOffset();
        this.scrollbar.updateOffset(this.yOffset, this.height);
    }

    public void updateHeight(int height) {
        this.height = height;
        this.scrollbar.init(this.y, height, ChatScreen.getInstance().getRight(), this.yOffset);
    }

    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // Messages come from the manager's current chat, not from currentChat as loaded in init.
        List<ChatMessage> chatMessages = ChatManager.getInstance().getChat().getMessages();
        if (chatMessages.isEmpty()) {
            this.renderWelcomeText(context);
            return;
        }
        
        float scrollOffset = this.scrollbar.getScrollOffset();
        int size = chatMessages.size(), messageTopY, messageBottomY;
        ChatMessage chatMessage, lastMsg = null;
        this.hoveredMsg = null;

        // 剪裁渲染区域内容
        context.method_44379(this.x - 3, this.y, this.x + this.width, this.y + this.height + 12);
        // 滚动偏移
        context.method_51448().pushMatrix();
        context.method_51448().translate(0.0f, -scrollOffset);
        
        // 遍历消息列表并渲染
        for (int i = size - 1; i >= 0; i--) {
            
            // Newest first: message tops grow with the index, so once one message ends above the
            // view, every earlier one does too, and the loop can stop.
            chatMessage = chatMessages.get(i);
            messageTopY = chatMessage.getY();
            messageBottomY = messageTopY + chatMessage.getHeight();

            // 消息在显示区域上方, 更早的消息也不可见, 停止渲染
            if (messageBottomY <= this.y + scrollOffset) { break; }
            // 消息在显示区域下方, 不需要渲染
            if (messageTopY >= this.y + scrollOffset + this.height) { continue; }

            // 检查是否悬停在消息上
            if (chatMessage.isHovered(mouseX, mouseY + scrollOffset)) {
                // Adding the scroll offset to the mouse turns its screen position into content
                // coordinates, the space message positions use.
                this.hoveredMsg = chatMessage;
            }

            // lastMsg is set only when the newest message is visible, so its toolbar disappears
            // once it scrolls out.
            if (i == size - 1) {
                lastMsg = chatMessage;
            }
            // 渲染消息
            chatMessage.render(context);
        }
        
        // 渲染最后一条消息的工具栏
        if (lastMsg != null) {
            Toolbar toolbar = lastMsg.getToolbar();
            if (toolbar != null) {
                toolbar.render(context, mouseX, mouseY, scrollOffset, true);
            }
        }
        // 渲染悬停消息的工具栏
        if (this.hoveredMsg != null && (lastMsg == null || !lastMsg.equals(this.hoveredMsg))) {
            // The newest message is excluded in the check above so its toolbar is not drawn twice.
            Toolbar toolbar = this.hoveredMsg.getToolbar();
            if (toolbar != null) {
                toolbar.render(context, mouseX, mouseY, scrollOffset, false);
            }
        }
        
        context.method_51448().popMatrix();
        context.method_44380();
        // The scrollbar is drawn after the transform is popped and clipping ends, so it neither
        // scrolls nor gets clipped.
        this.scrollbar.render(context, mouseX, mouseY);
    }

    public void renderWelcomeText(class_332 context) {
        String welcomeText = Constants.WELCOME + ", " + class_310.method_1551().method_53462().name();
        context.method_51448().pushMatrix();
        context.method_51448().translate(this.x + this.width / 2.0f, this.y + this.height / 3.0f);
        context.method_51448().scale(1.5f, 1.5f);
        Renderer.drawCenteredText(context, welcomeText, 0, 0);
        context.method_51448().popMatrix();
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Clicks at or below the bottom of the view are left unhandled.
        if (click.comp_4799() >= this.y + this.height) { return false; }
        // 判断是否点击在工具栏上
        if (this.hoveredMsg != null) {
            // hoveredMsg comes from the last render, so a click acts on whatever was hovered in
            // that frame.
            Toolbar toolbar = this.hoveredMsg.getToolbar();
            if (toolbar != null && toolbar.mouseClicked()) {
                return true;
            }
        }
        // 判断是否点击在滚动条上
        return this.scrollbar.mouseClicked(click);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return this.scrollbar.mouseScrolled(verticalAmount, this.yOffset, this.height);
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return this.scrollbar.mouseDragged(deltaY, this.yOffset, this.height);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        return this.scrollbar.mouseReleased();
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // Below the view, the input bar takes the point wherever it claims it. Otherwise the hover
        // area spreads half the full chat width past each side and spans the full chat height from
        // the top.
        if (mouseY >= this.y + this.height && ChatScreen.getInstance().getInputBar().method_25405(mouseX, mouseY)) {
            return false;
        }
        // 悬停在聊天区域范围内
        return mouseX >= this.x - this.fullWidth / 2.0 && mouseY >= this.y &&
               mouseX < this.x + this.width + this.fullWidth / 2.0 && mouseY < this.y + this.fullHeight;
    }

    public Scrollbar getScrollbar() {
        return this.scrollbar;
    }
}
