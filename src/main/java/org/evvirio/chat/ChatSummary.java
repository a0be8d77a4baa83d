/*
 * Sidebar entry for a chat, read from the backend's chat_uuid, chat_name and updated_at fields or
 * built from a loaded Chat; the update time is in seconds.
 */
package org.evvirio.chat;

import com.google.gson.annotations.SerializedName;

public record ChatSummary(
        @SerializedName("chat_uuid")
        String uuid,

        @SerializedName("chat_name")
        String name,

        @SerializedName("updated_at")
        long updatedAt
) {
    public static ChatSummary fromChat(Chat chat) {
        return new ChatSummary(chat.getUuid(), chat.getName(), chat.getUpdatedAt());
    }
}
