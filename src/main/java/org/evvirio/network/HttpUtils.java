/*
 * Wraps java.net.http for the backend. sendRequest issues GET, POST or DELETE calls over HTTP/2,
 * decodes gzip bodies and yields an ApiResponse, or null after logging any failure;
 * sendPostRequest and sendGetRequest are shortcuts to it. sendStreamingRequest reads an event
 * stream line by line on the HTTP client's side and passes each recognised line to CLIENT.execute
 * as a StreamEvent. The latest stream is held in streamingFuture, where interceptStreaming can
 * cancel it and clear BackendService.activeCall.
 */
package org.evvirio.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;

import net.minecraft.class_310;

import org.evvirio.Apex;
import org.evvirio.utils.Logger;
import org.jetbrains.annotations.Nullable;

public class HttpUtils {
    private static final class_310 CLIENT = class_310.method_1551();
    /**
     * One shared client with a 10-second connect timeout serves all requests.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * Has the form "apex/" + Apex.VERSION + " (" + Apex.MINECRAFT_VERSION + ")".
     */
    private static final String USER_AGENT = "apex/" + Apex.VERSION + " (" + Apex.MINECRAFT_VERSION + ")";
    /**
     * Holds only the newest stream; a new call replaces it without cancelling the old one.
     * volatile makes the write visible to whichever thread calls interceptStreaming.
     */
    private static volatile CompletableFuture<?> streamingFuture;

    public record ApiResponse(int statusCode, String body) {}

    /**
     * Method names are matched case-sensitively, and any other value throws IllegalStateException
     * synchronously, before a future exists. Non-2xx replies still come back as ApiResponse for
     * callers to check.
     */
    public static CompletableFuture<@Nullable ApiResponse> sendRequest(String url, String method, String requestBody, String token) {
        HttpRequest.Builder builder = HttpRequest.newBuilder()
                .header("Accept", "application/json")
                .header("Accept-Encoding", "gzip")
                .header("User-Agent", USER_AGENT)
                .version(HttpClient.Version.HTTP_2)
                .uri(URI.create(url));

        builder = switch (method) {
            case "POST" ->
                    builder.POST(HttpRequest.BodyPublishers.ofString(requestBody)).header("Content-Type", "application/json");
            case "GET" -> builder.GET();
            case "DELETE" -> builder.DELETE();
            default -> throw new IllegalStateException("Unexpected request method: " + method);
        };

        // A null token sends no Authorization header, which the /auth call relies on.
        if (token != null) {
            builder = builder.header("Authorization", "Bearer " + token);
        }

        HttpRequest request = builder.build();

        // The body is taken as a stream because java.net.http does not undo Content-Encoding
        // itself, so gzip is unwrapped by hand below.
        return HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofInputStream())
                .thenApply(response -> {
                    try {
                        InputStream body = response.body();
                        // A missing header gives "", and the body is read as is.
                        String encoding = response.headers().firstValue("Content-Encoding").orElse("");
                        if ("gzip".equalsIgnoreCase(encoding)) {
                            body = new GZIPInputStream(body);
                        }
                        String responseBody = new String(body.readAllBytes(), StandardCharsets.UTF_8);
                        return new ApiResponse(response.statusCode(), responseBody);
                    } catch (Exception e) {
                        Logger.error("Failed to send request", e);
                        return null;
                    }
                }).exceptionally(ex -> {
                    Logger.error("Failed to send request", ex);
                    return null;
                });
    }

    public static void sendStreamingRequest(String url, String requestBody, String token, Consumer<StreamEvent> listener) {
        // Cancelling a future does not interrupt the thread reading the stream, so the reading loop
        // and each event, handled on the client thread as interceptStreaming is, check this call.
        CompletableFuture<Void> call = new CompletableFuture<>();
        streamingFuture = call;
        // Every event goes through this wrapper, so events queued before a cancel are dropped.
        Consumer<StreamEvent> onEvent = event -> {
            if (!call.isCancelled()) listener.accept(event);
        };

        // The Authorization header is always added here, even when token is null.
        HttpRequest request = HttpRequest.newBuilder().uri(URI.create(url))
                .header("Accept", "text/event-stream")
                .header("Content-Type", "application/json")
                .header("User-Agent", USER_AGENT)
                .header("Authorization", "Bearer " + token)
                .POST(HttpRequest.BodyPublishers.ofString(requestBody))
                .build();

        HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofInputStream()).thenAccept(response -> {
            int status = response.statusCode();
            // For a non-200 status, the "error" text from a JSON body is reported if present.
            // Otherwise the Error carries the status code, and in both cases the throwable is
            // null.
            if (status != 200) {
                try (InputStream body = response.body()) {
                    String string = new String(body.readAllBytes(), StandardCharsets.UTF_8);
                    JsonObject json = JsonParser.parseString(string).getAsJsonObject();
                    String error = json.has("error") ? json.get("error").getAsString() : "Unknown error";
                    CLIENT.execute(() -> onEvent.accept(new StreamEvent.Error(null, error)));
                } catch (Exception e) {
                    CLIENT.execute(() -> onEvent.accept(new StreamEvent.Error(null, "API returned " + status + " code: (failed to read body)")));
                }
                return;
            }

            // try-with-resources closes the stream when the loop ends, whether through
            // cancellation, Done or end of input.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(response.body(), StandardCharsets.UTF_8))) {
                // Cancellation is checked only between lines, so a readLine already blocked keeps
                // waiting for the next line.
                while (!call.isCancelled()) {
                    String line = reader.readLine();
                    // End of input without a usage line ends the loop without sending Done or
                    // Error.
                    if (line == null) break;

                    // Only lines that start with the 6-character "data: " prefix count. Example:
                    // "data: content: Hi" yields data "content: Hi", and dropping the 9-character
                    // "content: " prefix yields "Hi".
                    if (line.startsWith("data: ")) {
                        String data = line.substring(6);

                        if (data.startsWith("content: ")) {
                            String content = data.substring(9);
                            CLIENT.execute(() -> onEvent.accept(new StreamEvent.Data(content)));
                        } else if (data.startsWith("{\"chat_info\":")) {
                            CLIENT.execute(() -> onEvent.accept(new StreamEvent.Info(data)));
                        } else if (data.startsWith("{\"usage\":")) {
                            CLIENT.execute(() -> onEvent.accept(new StreamEvent.Done(data)));
                            // The usage line ends the call, so nothing after it is read.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                CLIENT.execute(() -> onEvent.accept(new StreamEvent.Error(e, "Streaming Error: " + e.getMessage())));
            }
        }).exceptionally(e -> {
            CLIENT.execute(() -> onEvent.accept(new StreamEvent.Error(e, "Streaming Error: " + e.getMessage())));
            return null;
        });
    }

    public static CompletableFuture<@Nullable ApiResponse> sendPostRequest(String url, String requestBody, @Nullable String token) {
        return sendRequest(url, "POST", requestBody, token);
    }

    public static CompletableFuture<@Nullable ApiResponse> sendGetRequest(String url, String token) {
        return sendRequest(url, "GET", null, token);
    }

    public static void interceptStreaming() {
        // activeCall is cleared before the cancel, and onEvent then drops any Done still queued,
        // so message.onFinish is not reached for that call.
        BackendService.activeCall = false;
        if (streamingFuture != null) {
            streamingFuture.cancel(true);
            streamingFuture = null;
        }
    }

    /**
     * Being sealed lets BackendService's switch over these four records compile without a default
     * branch.
     */
    public sealed interface StreamEvent {
        record Data(String content) implements StreamEvent {}

        record Info(String content) implements StreamEvent {}

        record Done(String content) implements StreamEvent {}

        record Error(Throwable throwable, String error) implements StreamEvent {}
    }
}
