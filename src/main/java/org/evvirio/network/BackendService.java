/*
 * Client-side calls to the backend's chat API and a cache of chat summaries, each call sent with
 * ApiAuth's current token. fetchChats loads the summaries once and groups them by DateGroup
 * through ChatGrouper. putChatFirst moves a chat to the head of TODAY after a reply that reports
 * usage. sendMessage streams a completion into a fresh AIMessage through
 * HttpUtils.sendStreamingRequest and reacts to Data, Info, Error and Done events. fetchChat and
 * deleteChat return futures that complete with null on failure. activeCall is true while a stream
 * runs; Error, Done, a synchronous failure or HttpUtils.interceptStreaming clears it.
 */
package org.evvirio.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_310;

import org.evvirio.Apex;
import org.evvirio.Constants;
import org.evvirio.chat.Chat;
import org.evvirio.chat.ChatGrouper;
import org.evvirio.chat.ChatSerializer;
import org.evvirio.chat.ChatSummary;
import org.evvirio.chat.DateGroup;
import org.evvirio.chat.message.AIMessage;
import org.evvirio.utils.Logger;

public class BackendService {
    /**
     * Empty until fetchChats replaces the whole map. getChatSummaries hands out this live map, so
     * callers see later putChatFirst changes.
     */
    private static Map<DateGroup, List<ChatSummary>> chatSummariesByDate = new HashMap<>();
    /**
     * Set only after a successful parse, so a failed fetch is tried again on the next token
     * refresh.
     */
    private static boolean hasFetchedChats = false;
    /**
     * Public so that HttpUtils.interceptStreaming can clear it.
     */
    public static boolean activeCall = false;

    protected static void putChatFirst(Chat chat) {
        String chatUuid = chat.getUuid();

        // Removing the uuid from every group keeps a chat listed once; a chat filed under another
        // group moves to TODAY.
        for (List<ChatSummary> chats : chatSummariesByDate.values()) {
            chats.removeIf(summary -> summary.uuid().equals(chatUuid));
        }

        // Add to TODAY group first
        ChatSummary chatSummary = ChatSummary.fromChat(chat);
        // computeIfAbsent creates the TODAY list when it is missing, for example before any fetch
        // has succeeded.
        chatSummariesByDate.computeIfAbsent(DateGroup.TODAY, k -> new ArrayList<>()).addFirst(chatSummary);
    }

    protected static void fetchChats() {
        if (hasFetchedChats) return;

        try {
            // The token may still be null here; sendRequest then leaves out the Authorization
            // header.
            HttpUtils.sendGetRequest(Constants.SERVER_IP + "/api/chats", ApiAuth.getToken()).thenAccept(response -> class_310.method_1551().execute(() -> {
                try {
                    if (response == null) throw new NullPointerException("Failed to get a response");

                    int statusCode = response.statusCode();
                    String body = response.body();
                    JsonObject element = JsonParser.parseString(body).getAsJsonObject();

                    if (statusCode != 200) {
                        String error = element.has("error") ? element.get("error").getAsString() : "Unknown error";
                        throw new RuntimeException("API returned " + statusCode + " code: " + error);
                    }

                    // Gson turns the "chats" array into ChatSummary records, and the result
                    // replaces the cached map.
                    List<ChatSummary> chats = Apex.GSON.fromJson(element.get("chats"), new TypeToken<List<ChatSummary>>() {}.getType());

                    chatSummariesByDate = ChatGrouper.groupChats(chats);
                    hasFetchedChats = true;

                } catch (Exception e) {
                    Logger.error("Failed to fetch chats!", e);
                }
            }));
        } catch (Exception e) {
            Logger.error("Failed to fetch chats!", e);
        }
    }

    /**
     * A chat without a uuid is sent as "new", and the server's Info event later supplies its real
     * uuid and name. The "retry" property is added only when retry is true.
     */
    public static void sendMessage(Chat chat, String prompt, boolean retry) {
        activeCall = true;

        String chatUuid = chat.getUuid();
        boolean isNew = chatUuid == null;
        chatUuid = isNew ? "new" : chatUuid;

        JsonObject request = new JsonObject();
        request.addProperty("chat_uuid", chatUuid);
        request.addProperty("prompt", prompt);

        if (retry) {
            request.addProperty("retry", true);
        }

        try {
            // The AIMessage is created before the request so streamed text has a target. If this
            // or the request setup throws, the catch below clears activeCall.
            AIMessage message = chat.createAIMessage();

            HttpUtils.sendStreamingRequest(Constants.SERVER_IP + "/api/chat/completions", Apex.GSON.toJson(request), ApiAuth.getToken(), event -> {
                switch (event) {
                    // Each chunk is appended in the order the reader saw its line.
                    case HttpUtils.StreamEvent.Data data -> message.append(data.content());
                    case HttpUtils.StreamEvent.Info info -> {
                        JsonObject json = JsonParser.parseString(info.content()).getAsJsonObject();

                        // Only a chat that was new when the call began is initialised; Info events
                        // for an existing chat are ignored.
                        if (isNew && json.has("chat_info")) {
                            JsonObject chatInfo = json.getAsJsonObject("chat_info");
                            String uuid = chatInfo.get("uuid").getAsString();
                            String name = chatInfo.get("name").getAsString();
                            chat.init(uuid, name);
                        }
                    }
                    // This path clears activeCall but does not call message.onFinish.
                    case HttpUtils.StreamEvent.Error err -> {
                        activeCall = false;
                        chat.onError(err.error());
                        Logger.error(err.error(), err.throwable());
                    }
                    case HttpUtils.StreamEvent.Done done -> {
                        // HttpUtils creates Done only from the usage line. The null check guards
                        // parsing when a Done carries no content.
                        if (done.content() != null) {
                            JsonObject json = JsonParser.parseString(done.content()).getAsJsonObject();
                            if (json.has("usage")) {
                                JsonObject usage = json.getAsJsonObject("usage");

                                int inputTokens = usage.get("input_tokens").getAsInt();
                                int outputTokens = usage.get("output_tokens").getAsInt();
                                int cachedTokens = usage.get("cached_tokens").getAsInt();
                                int promptTokens = usage.get("prompt_tokens").getAsInt();
                                int tokensUsage = usage.get("tokens_usage").getAsInt();
                                int latency = usage.get("latency_ms").getAsInt();
                                // Tokens per second, for example 500 output tokens over 2000 ms
                                // gives 500 / 2.0 = 250. A latency of zero or less gives 0 instead
                                // of dividing by zero.
                                int tps = latency > 0 ? (int) (outputTokens / (latency / 1000.0)) : 0;

                                message.setUsage(new AIMessage.UsageInfo(inputTokens, outputTokens, promptTokens, cachedTokens, tokensUsage, latency, tps));

                                // The timestamp and the move to the head of TODAY happen only when
                                // the Done payload has a "usage" object.
                                chat.setUpdatedAt(System.currentTimeMillis());
                                putChatFirst(chat);

                                UserInfo userInfo = ApiAuth.getUserInfo();
                                if (userInfo != null) {
                                    // Raises the local count right away; the next token refresh
                                    // replaces userInfo with the server's values.
                                    userInfo.addTokens(tokensUsage);
                                }
                            }
                        }
                        // Runs for every Done, with or without usage.
                        message.onFinish();
                        activeCall = false;
                    }
                }
            });
        } catch (Exception e) {
            Logger.error("Failed to send prompt!", e);
            activeCall = false;
        }
    }

    /**
     * Unlike fetchChats, thenApply runs the parse on whichever thread completes the response, not
     * through CLIENT.execute. A non-200 status, a parse error or a null response completes the
     * future with null.
     */
    public static CompletableFuture<Chat> fetchChat(String uuid) {
        try {
            return HttpUtils.sendGetRequest(Constants.SERVER_IP + "/api/chat/" + uuid, ApiAuth.getToken()).thenApply(response -> {
                try {
                    if (response == null) throw new NullPointerException("Failed to get a response");

                    int statusCode = response.statusCode();
                    String body = response.body();
                    JsonObject element = JsonParser.parseString(body).getAsJsonObject();

                    if (statusCode != 200) {
                        String error = element.has("error") ? element.get("error").getAsString() : "Unknown error";
                        throw new RuntimeException("API returned " + statusCode + " code: " + error);
                    }

                    // The whole reply object is deserialised with ChatSerializer's Gson instance,
                    // not the shared Apex.GSON.
                    return ChatSerializer.getChatGson().fromJson(element, Chat.class);
                } catch (Exception e) {
                    Logger.error("Failed to fetch chat!", e);
                    return null;
                }
            });
        } catch (Exception e) {
            Logger.error("Failed to fetch chat!", e);
            return CompletableFuture.completedFuture(null);
        }
    }

    /**
     * The future completes with null whether the delete succeeded or failed, and failures are only
     * logged.
     */
    public static CompletableFuture<Void> deleteChat(String uuid) {
        try {
            return HttpUtils.sendRequest(Constants.SERVER_IP + "/api/chat/" + uuid, "DELETE", null, ApiAuth.getToken())
                    .thenApply(response -> {
                        try {
                            if (response == null) throw new NullPointerException("Failed to get a response");

                            int statusCode = response.statusCode();
                            if (statusCode != 200) {
                                // The body is parsed only for a non-200 status, to pull out the
                                // "error" message.
                                JsonObject element = JsonParser.parseString(response.body()).getAsJsonObject();
                                String error = element.has("error") ? element.get("error").getAsString() : "Unknown error";
                                throw new RuntimeException("API returned " + statusCode + " code: " + error);
                            }
                        } catch (Exception e) {
                            Logger.error("Failed to delete chat!", e);
                        }
                        return null;
                    });
        } catch (Exception e) {
            Logger.error("Failed to delete chat!", e);
            return CompletableFuture.completedFuture(null);
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public static Map<DateGroup, List<ChatSummary>> getChatSummaries() {
        return chatSummariesByDate;
    }

    public static boolean hasActiveCall() {
        return activeCall;
    }
}
