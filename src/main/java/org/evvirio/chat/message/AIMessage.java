/*
 * An assistant reply, built up from streamed chunks or created complete from one string. The raw
 * text collects in a StringBuilder while a StreamProcessor lays it out. Each append feeds the
 * chunk to the processor, recomputes the height, and tells the open screen's display that this
 * message's chat changed. onFinish flushes the processor and attaches the toolbar; a message
 * created complete gets its toolbar in init instead.
 */
package org.evvirio.chat.message;

import net.minecraft.class_332;

import org.evvirio.chat.Chat;
import org.evvirio.chat.ChatManager;
import org.evvirio.gui.ChatScreen;
import org.evvirio.text.StreamProcessor;

public class AIMessage extends ChatMessage {

    private final StreamProcessor streamProcessor;

    private final StringBuilder rawContent;

    /**
     * The chat that is current when the message is constructed; update passes it on so the display
     * can ignore changes to a chat it is not showing.
     */
    private final Chat chat;

    private UsageInfo usageInfo;

    private boolean completed;

    public AIMessage() {
        this.streamProcessor = new StreamProcessor();
        this.rawContent = new StringBuilder();
        this.chat = ChatManager.getInstance().getChat();
    }

    public AIMessage(String content) {
        this.streamProcessor = new StreamProcessor();
        this.rawContent = new StringBuilder();
        this.chat = ChatManager.getInstance().getChat();
        this.rawContent.append(content);
        this.completed = true;
    }

    @Override
    public void calculateHeight() {
        // The 22 pixels added below the laid-out text hold the toolbar, which Toolbar places 14
        // pixels above this message's bottom.
        this.height = this.streamProcessor.getHeight() + 22;
    }

    @Override
    public void init(int x, int y, int width) {
        this.calculateWidth(width);
        this.calculateHeight();
        this.x = x;
        this.y = y;
        // A reply that is still streaming gets its toolbar from onFinish instead.
        if (this.completed) {
            this.toolbar = new Toolbar(this);
        }
    }

    public void update() {
        this.calculateHeight();
        ChatScreen chatScreen = ChatScreen.getInstance();
        if (chatScreen != null) {
            chatScreen.getChatDisplay().onMessageUpdate(this.chat);
        }
    }

    @Override
    public void calculateWidth(int displayWidth) {
        this.width = displayWidth;
        // The whole accumulated text is laid out again at the new width, so a resize keeps
        // everything streamed so far.
        this.streamProcessor.processContent(this.rawContent.toString(), this.width);
        // No chunk follows a finished reply, so its last line is parsed as a whole line too.
        if (this.completed) this.streamProcessor.finish();
    }

    @Override
    public void render(class_332 context) {
        this.streamProcessor.render(context, this.x, this.y);
    }
    
    public void append(String text) {
        this.rawContent.append(text);
        this.streamProcessor.processChunk(text);
        this.update();
    }

    public void onFinish() {
        this.completed = true;
        // Flushing comes before update so the final line counts in the height, and the toolbar is
        // built last because its constructor reads that height and the usage info.
        this.streamProcessor.finish();
        this.update();
        this.toolbar = new Toolbar(this);
    }

    @Override
    public String getContent() {
        return this.rawContent.toString();
    }

    /**
     * Toolbar reads usage only in its constructor, so this must be set before onFinish for the
     * latency label and tooltip to appear.
     */
    public void setUsage(UsageInfo usageInfo) {
        this.usageInfo = usageInfo;
    }

    @Override
    public Sender getSender() {
        return Sender.ASSISTANT;
    }

    public UsageInfo getUsage() {
        return this.usageInfo;
    }

    public record UsageInfo(
        int inputTokens,
        int outputTokens,
        int promptTokens,
        int cachedTokens,
        int tokensUsage,
        int latency,
        int tps
    ) { }
}
