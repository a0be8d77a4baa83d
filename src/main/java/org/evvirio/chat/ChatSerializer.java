/*
 * Builds a Gson that turns backend JSON into Chat objects and their messages. The chat adapter
 * reads the id, name, update time and message list, passing each list element back through the
 * context to the message adapter. That adapter chooses a user or AI message from the sender field.
 * Only deserializers are registered, and building a Chat here also registers it with the chat
 * manager.
 */
package org.evvirio.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.evvirio.chat.message.AIMessage;
import org.evvirio.chat.message.ChatMessage;
import org.evvirio.chat.message.Sender;
import org.evvirio.chat.message.UserMessage;

public class ChatSerializer {
    /**
     * The type token keeps the generic element type, so context.deserialize sends each element
     * through ChatMessageAdapter.
     */
    private static final Type CHAT_MSG_TYPE = new TypeToken<List<ChatMessage>>() {}.getType();

    private static final Gson CHAT_GSON = new GsonBuilder()
            .registerTypeAdapter(Chat.class, new ChatAdapter())
            .registerTypeAdapter(ChatMessage.class, new ChatMessageAdapter())
            .create();

    public static Gson getChatGson() {
        return CHAT_GSON;
    }

    private static class ChatAdapter implements JsonDeserializer<Chat> {
        @Override
        public Chat deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject obj = json.getAsJsonObject();

            // Each key is required; a missing one makes get return null and the getAs call throw.
            String uuid = obj.get("uuid").getAsString();
            String name = obj.get("name").getAsString();
            // ChatGrouper treats this value as seconds once it reaches a summary through
            // ChatSummary.fromChat.
            long updatedAt = obj.get("updated_at").getAsLong();
            List<ChatMessage> messages = context.deserialize(obj.get("messages"), CHAT_MSG_TYPE);

            return new Chat(uuid, name, updatedAt, messages);
        }
    }

    private static class ChatMessageAdapter implements JsonDeserializer<ChatMessage> {
        @Override
        public ChatMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject obj = json.getAsJsonObject();

            // Sender is matched by upper-casing in the root locale, e.g. "assistant" gives
            // ASSISTANT whatever the player's language; an unknown value throws
            // IllegalArgumentException, and a missing field throws NullPointerException.
            Sender sender = Sender.valueOf(obj.get("sender").getAsString().toUpperCase(Locale.ROOT));
            String content = obj.get("content").getAsString();

            // A switch expression over the enum must be exhaustive, so these two cases are every
            // Sender constant, and a new constant needs a case here.
            return switch(sender) {
                case USER -> new UserMessage(content);
                case ASSISTANT -> new AIMessage(content);
            };
        }
    }
}
