/*
 * Singleton that owns the current chat and a cache of loaded chats keyed by id. Loading uses the
 * cache or fetches from the backend, and deleting goes through the backend first. Both
 * asynchronous results are applied on the client thread before the chat screen is refreshed. A new
 * chat starts with no id and is cached only once init gives it one.
 */
package org.evvirio.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_310;

import org.evvirio.gui.ChatScreen;
import org.evvirio.network.BackendService;
import org.evvirio.utils.Logger;

public class ChatManager {
    private static final ChatManager INSTANCE = new ChatManager();
    /**
     * Entries are added when a Chat registers and removed only after a completed delete.
     */
    private static final Map<String, Chat> CACHED_CHATS = new HashMap<>();

    private Chat chat = new Chat();

    public void addChat(Chat chat, boolean newChat) {
        CACHED_CHATS.put(chat.getUuid(), chat);

        if(newChat) {
            // This relies on the summaries map already holding a TODAY list; the new chat goes at
            // its front as the newest.
            List<ChatSummary> todayChats = BackendService.getChatSummaries().get(DateGroup.TODAY);
            todayChats.addFirst(ChatSummary.fromChat(chat));
            ChatScreen.updateSidebar();
        }
    }

    public void createChat() {
        chat = new Chat();
        ChatScreen.updateDisplay(true, true);
    }

    public void loadChat(String uuid) {
        String currentChatId = chat.getUuid();
        // Reloading the chat already shown does nothing, and the null id of an unsaved chat never
        // matches.
        if(currentChatId != null && currentChatId.equals(uuid))
            return;

        if(CACHED_CHATS.containsKey(uuid)) {
            chat = CACHED_CHATS.get(uuid);
            ChatScreen.updateDisplay(true, true);
            return;
        }

        try {
            // The callback is handed to the client executor, so the field and the screen change on
            // the client thread; requireNonNull throws there if the backend returned no chat.
            BackendService.fetchChat(uuid).thenAccept(chat -> class_310.method_1551().execute(() -> {
                this.chat = Objects.requireNonNull(chat);
                ChatScreen.updateDisplay(true, true);
            }));
        } catch (Exception e) {
            // Only exceptions thrown while starting the request reach this block; a failed future
            // completes exceptionally without arriving here.
            Logger.error("Failed to load chat!", e);
        }
    }

    public void removeChat(String uuid) {
        try {
            BackendService.deleteChat(uuid).thenAccept(ignored -> class_310.method_1551().execute(() -> {
                CACHED_CHATS.remove(uuid);
                // Removes the summary from every date group, since nothing records which group
                // holds it.
                BackendService.getChatSummaries().forEach((group, summaries) -> summaries.removeIf(summary -> summary.uuid().equals(uuid)));

                if (chat != null) {
                    String currentChatUuid = chat.getUuid();
                    // Deleting the open chat switches to a fresh, empty one.
                    if (currentChatUuid != null && currentChatUuid.equals(uuid)) {
                        createChat();
                    }
                }

                ChatScreen.updateSidebar();
            }));
        } catch (Exception e) {
            Logger.error("Failed to delete chat!", e);
        }
    }

    public Chat getChat() {
        return chat;
    }

    public static ChatManager getInstance() {
        return INSTANCE;
    }
}
