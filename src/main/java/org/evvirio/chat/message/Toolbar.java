/*
 * A row of small controls drawn under a chat message: a copy icon, a retry icon on the newest
 * message, and a latency label on assistant replies that carry usage info. Hovering the label
 * shows a token usage tooltip. The position and label are fixed when the toolbar is built, so a
 * message that moves or resizes needs a new one. Each render records which icon is under the
 * mouse, and mouseClicked acts on that record from the last frame.
 */
package org.evvirio.chat.message;

import java.util.LinkedHashMap;

import net.minecraft.class_10799;
import net.minecraft.class_11876;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.evvirio.Apex;
import org.evvirio.chat.ChatManager;
import org.evvirio.gui.ChatScreen;
import org.evvirio.gui.components.Tooltip;
import org.evvirio.render.Renderer;

public class Toolbar {
    
    private static final class_327 TEXT_RENDERER = class_310.method_1551().field_1772;
    private static final class_2960 COPY_TEXTURE = class_2960.method_60655(Apex.NAMESPACE, "textures/ui/copy.png");
    private static final class_2960 RETRY_TEXTURE = class_2960.method_60655(Apex.NAMESPACE, "textures/ui/retry.png");
    private static final int ICON_SIZE = 8;
    // 图标悬浮窗偏移量
    private static final int ICON_HOVER_OFFSET = 3;
    
    private final ChatMessage message;
    
    private final int x;
    private final int y;

    private int textWidth;
    private String timeText;
    private Tooltip tooltip;

    private String hoveredIcon;

    public Toolbar(ChatMessage message) {
        this.message = message;
        boolean isAI = message.getSender() == Sender.ASSISTANT;
        // Assistant toolbars start at the message's left edge, 14 pixels above its bottom; user
        // toolbars put the icon 6 pixels inside the right edge, 8 pixels above the bottom.
        this.x = isAI ? message.getX() : message.getX() + message.getWidth() - ICON_SIZE - 6;
        this.y = message.getY() + message.getHeight() - (isAI ? 14 : 8);
        
        if (isAI && message instanceof AIMessage aiMessage) {
            AIMessage.UsageInfo usageInfo = aiMessage.getUsage();
            if (usageInfo != null) {
                // Latency is in milliseconds, so 1234 becomes "1.23s"; the 6 extra pixels of label
                // width go to the hover background.
                this.timeText = String.format("%.2f", usageInfo.latency() / 1000d) + "s";
                this.textWidth = TEXT_RENDERER.method_1727(timeText) + 6;
                this.tooltip = new Tooltip(this.makeTooltip(usageInfo));
            }
        }
    }

    public void render(class_332 context, int mouseX, int mouseY, float scrollOffset, boolean isLast) {
        boolean isInputBarHovered = ChatScreen.getInstance().getInputBar().isHovered();
        int currentX = this.x, offset = 7;
        // Cleared every frame so a hover from an earlier frame can never trigger a click action.
        this.hoveredIcon = null;
        
        // 绘制复制图标
        this.renderIcon(context, COPY_TEXTURE, currentX, this.y, mouseX, mouseY, scrollOffset, isInputBarHovered);
        // Icons step 15 pixels apart: 8 for the icon and 7 of gap.
        currentX += ICON_SIZE + offset;  // 图标间距
        
        // 如果是最新消息，绘制重试图标
        if (isLast) {
            this.renderIcon(context, RETRY_TEXTURE, currentX, this.y, mouseX, mouseY, scrollOffset, isInputBarHovered);
            currentX += ICON_SIZE + offset;
        }
        
        // 绘制时间与用量信息
        if (this.tooltip != null) {
            Renderer.drawText(context, this.timeText, currentX, this.y, 0xFF808080);
            if (!isInputBarHovered && this.isTextHovered(currentX, this.y, this.textWidth, mouseX, mouseY, scrollOffset)) {
                // 绘制 hover 时背景
                Renderer.drawRect(context, currentX - ICON_HOVER_OFFSET, this.y - ICON_HOVER_OFFSET, this.textWidth, ICON_SIZE + 6, 6.0f, 0x15FFFFFF);
                // 绘制 tooltip, 延迟到最后渲染
                final int tooltipX = currentX + this.textWidth, tooltipY = this.y + 6;
                // The tooltip is queued to run after the whole screen has drawn, so it lands on
                // top. By then the display has popped its scroll transform, so the task applies
                // the scroll offset again.
                ChatScreen.getInstance().queuePostRender(() -> {
                    context.method_51448().pushMatrix();
                    context.method_51448().translate(0.0f, -scrollOffset);
                    this.tooltip.render(context, tooltipX, tooltipY);
                    context.method_51448().popMatrix();
                });
            }
        }
    }

    public void renderIcon(class_332 context, class_2960 texture, int x, int y, int mouseX, int mouseY, float scrollOffset, boolean isInputBarHovered) {
        context.method_25290(class_10799.field_56883, texture, x, y, 0.0f, 0.0f, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        // While the input bar is hovered, the icon is drawn but gets no hover circle and cannot
        // become the clicked icon.
        if (isInputBarHovered) { return; }
        
        // 绘制图标的鼠标悬浮窗
        if (this.isIconHovered(x, y, mouseX, mouseY, scrollOffset)) {
            context.method_74037(class_11876.field_62455);
            Renderer.drawCircle(context, x - ICON_HOVER_OFFSET, y - ICON_HOVER_OFFSET, 
                                ICON_SIZE + ICON_HOVER_OFFSET * 2, ICON_SIZE + ICON_HOVER_OFFSET * 2, 0x15FFFFFF);
            // The texture path identifies the icon, and mouseClicked compares against the same
            // paths.
            this.hoveredIcon = texture.method_12832();
        }
    }

    public boolean mouseClicked() {
        if (this.hoveredIcon == null) { return false; }
        
        if (this.hoveredIcon.equals(COPY_TEXTURE.method_12832())) {
            class_310.method_1551().field_1774.method_1455(this.message.getContent());
        } else if (this.hoveredIcon.equals(RETRY_TEXTURE.method_12832())) {
            ChatManager.getInstance().getChat().retry();
        }
        // A click on a hovered icon is reported as handled, so the display stops passing it on.
        return true;
    }

    public LinkedHashMap<String, String> makeTooltip(AIMessage.UsageInfo usageInfo) {
        // LinkedHashMap keeps the rows in insertion order, which is the order the tooltip shows.
        LinkedHashMap<String, String> tooltip = new LinkedHashMap<>();
        tooltip.put("TPS:", String.valueOf(usageInfo.tps()));
        tooltip.put("Input Tokens:", String.valueOf(usageInfo.inputTokens()));
        tooltip.put("Output Tokens:", String.valueOf(usageInfo.outputTokens()));
        tooltip.put("Cached Tokens:", String.valueOf(usageInfo.cachedTokens()));
        tooltip.put("Tokens Usage:", String.valueOf(usageInfo.tokensUsage()));
        return tooltip;
    }

    public boolean isIconHovered(int x, int y, int mouseX, int mouseY, float scrollOffset) {
        // Positions are in scrolled content space, so the scroll offset is subtracted before
        // comparing with the on-screen mouse. The box reaches 3 pixels past each icon edge,
        // matching the 14 by 14 hover circle.
        return mouseX >= x - ICON_HOVER_OFFSET && 
               mouseX <= x + ICON_SIZE + ICON_HOVER_OFFSET && 
               mouseY >= y - ICON_HOVER_OFFSET - scrollOffset && 
               mouseY <= y + ICON_SIZE + ICON_HOVER_OFFSET - scrollOffset;
    }

    public boolean isTextHovered(int x, int y, int width, int mouseX, int mouseY, float scrollOffset) {
        // The horizontal span matches the hover background, which starts 3 pixels left of the
        // label and is textWidth wide.
        return mouseX >= x - ICON_HOVER_OFFSET && 
               mouseX <= x + width - ICON_HOVER_OFFSET && 
               mouseY >= y - ICON_HOVER_OFFSET - scrollOffset && 
               mouseY <= y + ICON_SIZE + ICON_HOVER_OFFSET - scrollOffset;
    }
}
