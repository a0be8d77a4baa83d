/*
 * Holds one conversation: its id, name, update time, message list and input state. Sending turns
 * the input lines into a user message, clears the input and hands the joined prompt to the
 * backend; retry drops the last message and resends the latest user prompt. Adding a message also
 * pushes it to the open chat screen when this chat is the current one. Registration with the chat
 * manager happens in the full constructor or in init.
 */
package org.evvirio.chat;

import java.util.ArrayList;
import java.util.List;

import org.evvirio.chat.message.AIMessage;
import org.evvirio.chat.message.ChatMessage;
import org.evvirio.chat.message.ErrorMessage;
import org.evvirio.chat.message.UserMessage;
import org.evvirio.gui.ChatScreen;
import org.evvirio.gui.inputBar.InputState;
import org.evvirio.network.BackendService;

public class Chat {
    private String uuid;
    private String name;
    private long updatedAt;
    private final InputState inputState = new InputState();

    private final List<ChatMessage> messages = new ArrayList<>();

    public Chat() {
    }

    /**
     * Used for a stored chat: it copies the given messages and registers with the manager as not
     * new, so the sidebar summary lists are left untouched.
     */
    public Chat(String uuid, String name, long updatedAt, List<ChatMessage> messages) {
        this.uuid = uuid;
        this.name = name;
        this.updatedAt = updatedAt;
        this.messages.addAll(messages);

        ChatManager.getInstance().addChat(this, false);
    }

    /**
     * Gives a fresh chat its id and name and registers it as new, which puts its summary at the
     * front of today's group.
     */
    public void init(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;

        ChatManager.getInstance().addChat(this, true);
    }

    public void send() {
        // The prompt is read before createUserMessage and clear, because clear empties the lines
        // both of them depend on.
        String prompt = String.join("\n", inputState.getLines());
        createUserMessage();
        inputState.clear();

        BackendService.sendMessage(this, prompt, false);
    }

    public void retry() {
        if(BackendService.hasActiveCall()) return;

        // Checked before removal, so the flag describes the discarded message; the backend gets
        // true when that message was not an error.
        boolean isErrorMsg = messages.getLast() instanceof ErrorMessage;
        removeLastMessage();

        // Walks the messages newest first and takes the latest user message's content, or an empty
        // string when there is none.
        String prompt = messages.reversed().stream().filter(msg -> msg instanceof UserMessage).findFirst()
                .map(ChatMessage::getContent).orElse("");
        BackendService.sendMessage(this, prompt, !isErrorMsg);
    }

    public void createUserMessage() {
        // The lines go into a new list before the input is cleared.
        List<String> content = new ArrayList<>(inputState.getLines());
        UserMessage message = new UserMessage(content);
        addMessage(message);
    }

    public AIMessage createAIMessage() {
        AIMessage message = new AIMessage();
        addMessage(message);
        return message;
    }

    public void onError(String error) {
        // Replaces the last message, such as a pending AI reply, with an error message.
        removeLastMessage();
        addMessage(new ErrorMessage(error));
    }

    public void addMessage(ChatMessage message) {
        messages.add(message);

        ChatScreen chatScreen = ChatScreen.getInstance();
        Chat currentChat = ChatManager.getInstance().getChat();

        // Only the chat currently on screen updates the display; a chat in the background just
        // stores the message.
        if (chatScreen != null && currentChat == this) {
            chatScreen.getChatDisplay().onMessage(message);
        }
    }

    public void removeLastMessage() {
        // removeLast throws NoSuchElementException on an empty list, so callers need at least one
        // message; the display offset is recalculated whether or not this chat is current.
        messages.removeLast();

        ChatScreen chatScreen = ChatScreen.getInstance();
        if (chatScreen != null) {
            chatScreen.getChatDisplay().calculateOffset();
        }
    }

    public InputState getInputState() {
        return inputState;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public String getUuid() {
        return uuid;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getName() {
        return name;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
