// Stand-in for the chat backend the mod talks to: a small HTTP server on 127.0.0.1 that signs the
// player in by their profile key signature, keeps each player's chats, and streams replies computed
// from the prompt by a plain stand-in model (it echoes and measures the prompt; it is no AI).
// Every error body is {"error": "..."}.
package chatbackend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {
    private static final Gson GSON = new Gson();
    private static final long PLAN_COLOR = 0xFF9E9E9EL;
    private static final long NEXT_PLAN_COLOR = 0xFFFFB300L;
    private static final long CHUNK_DELAY_MS = 40;

    public volatile boolean maintenance;
    public volatile String notification;
    public volatile int dailyTokens = 20000;
    /** Seconds the plan lasts from its start; null for a plan without end. */
    public volatile Long planDuration;
    public final List<String> interested = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final JsonArray savedChats;
    private final Map<String, Account> accountsByToken = new ConcurrentHashMap<>();
    private final Map<String, Account> accountsById = new ConcurrentHashMap<>();

    private static final class Account {
        final long planStartedAt = System.currentTimeMillis() / 1000;
        final Map<String, JsonObject> chats = new LinkedHashMap<>();
        LocalDate day = LocalDate.now();
        int tokensUsedToday;

        synchronized int usedToday() {
            if (!day.equals(LocalDate.now())) {
                day = LocalDate.now();
                tokensUsedToday = 0;
            }
            return tokensUsedToday;
        }
    }

    private static final class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Port 0 takes a free port. savedChats holds chats of the GET /api/chat/{uuid} shape, which every player starts with. */
    public BackendServer(int port, JsonArray savedChats) throws IOException {
        this.savedChats = savedChats;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
        this.server.setExecutor(Executors.newCachedThreadPool());
        this.server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        JsonArray chats = new JsonArray();
        Map<String, String> options = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--chats" -> chats = JsonParser.parseString(Files.readString(Path.of(args[++i]))).getAsJsonArray();
                case "--maintenance" -> options.put(args[i], "");
                case "--notification", "--daily-tokens", "--plan-duration" -> options.put(args[i], args[++i]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        BackendServer backend = new BackendServer(port, chats);
        backend.maintenance = options.containsKey("--maintenance");
        backend.notification = options.get("--notification");
        backend.dailyTokens = Integer.parseInt(options.getOrDefault("--daily-tokens", "20000"));
        backend.planDuration = options.containsKey("--plan-duration") ? Long.valueOf(options.get("--plan-duration")) : null;
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        try {
            JsonObject body = method.equals("POST")
                    ? JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    : null;
            if (method.equals("POST") && path.equals("/auth")) {
                send(exchange, 200, signIn(body));
            } else if (method.equals("POST") && path.equals("/interest")) {
                interested.add(body.get("username").getAsString());
                send(exchange, 200, new JsonObject());
            } else if (path.startsWith("/api/")) {
                Account account = authorize(exchange);
                String route = method + " " + path;
                if (route.equals("GET /api/chats")) {
                    send(exchange, 200, chatList(account));
                } else if (route.equals("POST /api/chat/completions")) {
                    complete(exchange, account, body);
                } else if (path.startsWith("/api/chat/") && (method.equals("GET") || method.equals("DELETE"))) {
                    String uuid = path.substring("/api/chat/".length());
                    synchronized (account) {
                        JsonObject chat = method.equals("GET") ? account.chats.get(uuid) : account.chats.remove(uuid);
                        if (chat == null) throw new HttpError(404, "Chat not found");
                        send(exchange, 200, method.equals("GET") ? chat : new JsonObject());
                    }
                } else {
                    throw new HttpError(404, "Not found");
                }
            } else {
                throw new HttpError(404, "Not found");
            }
        } catch (HttpError e) {
            error(exchange, e.status, e.getMessage());
        } catch (IOException e) {
            exchange.close(); // the client went away
        } catch (RuntimeException e) {
            error(exchange, 400, "Bad request: " + e.getMessage());
        }
    }

    private JsonObject signIn(JsonObject request) throws HttpError {
        JsonObject keyPair = request.getAsJsonObject("key_pair"), signedData = request.getAsJsonObject("signed_data");
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(keyPair, "public_key")));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(decode(signedData, "original"));
            if (!signature.verify(decode(signedData, "signed"))) throw new HttpError(401, "Invalid signature");
        } catch (java.security.GeneralSecurityException e) {
            throw new HttpError(401, "Invalid key: " + e.getMessage());
        }
        if (keyPair.get("expires_at").getAsLong() <= System.currentTimeMillis()) throw new HttpError(401, "Profile key expired");

        Account account = accountsById.computeIfAbsent(keyPair.get("uuid").getAsString(), id -> {
            Account created = new Account();
            for (JsonElement chat : savedChats) created.chats.put(chat.getAsJsonObject().get("uuid").getAsString(), chat.getAsJsonObject().deepCopy());
            return created;
        });
        String token = UUID.randomUUID().toString();
        accountsByToken.put(token, account);

        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("plan", "Free");
        userInfo.addProperty("plan_color", PLAN_COLOR);
        userInfo.addProperty("plan_started_at", account.planStartedAt);
        if (planDuration != null) userInfo.addProperty("plan_duration", planDuration);
        userInfo.addProperty("next_plan", "Pro");
        userInfo.addProperty("next_plan_color", NEXT_PLAN_COLOR);
        userInfo.addProperty("daily_tokens", dailyTokens);
        userInfo.addProperty("tokens_used_today", account.usedToday());
        JsonObject response = new JsonObject();
        response.addProperty("token", token);
        response.add("user_info", userInfo);
        if (maintenance) response.addProperty("maintenance", true);
        if (notification != null) response.addProperty("notification", notification);
        return response;
    }

    private Account authorize(HttpExchange exchange) throws HttpError {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Account account = header != null && header.startsWith("Bearer ") ? accountsByToken.get(header.substring(7)) : null;
        if (account == null) throw new HttpError(401, "Unauthorized");
        return account;
    }

    private static JsonObject chatList(Account account) {
        JsonArray chats = new JsonArray();
        synchronized (account) {
            account.chats.values().stream().sorted(Comparator.comparingLong((JsonObject c) -> c.get("updated_at").getAsLong()).reversed()).forEach(chat -> {
                JsonObject summary = new JsonObject();
                summary.addProperty("chat_uuid", chat.get("uuid").getAsString());
                summary.addProperty("chat_name", chat.get("name").getAsString());
                summary.addProperty("updated_at", chat.get("updated_at").getAsLong());
                chats.add(summary);
            });
        }
        JsonObject response = new JsonObject();
        response.add("chats", chats);
        return response;
    }

    /** Streams the reply as server-sent events: chat_info for a new chat, the content in pieces, then usage. */
    private void complete(HttpExchange exchange, Account account, JsonObject request) throws IOException, HttpError {
        long start = System.currentTimeMillis();
        String prompt = request.has("prompt") ? request.get("prompt").getAsString() : "";
        boolean retry = request.has("retry") && request.get("retry").getAsBoolean();
        if (prompt.isBlank()) throw new HttpError(400, "The prompt is empty");
        if (account.usedToday() >= dailyTokens) throw new HttpError(429, "You have used all of today's tokens");

        String chatUuid = request.get("chat_uuid").getAsString();
        boolean isNew = chatUuid.equals("new");
        JsonObject chat;
        JsonArray messages;
        int cachedTokens;
        synchronized (account) {
            chat = isNew ? newChat(prompt) : account.chats.get(chatUuid);
            if (chat == null) throw new HttpError(404, "Chat not found");
            messages = chat.getAsJsonArray("messages");
            if (retry && !messages.isEmpty() && messages.get(messages.size() - 1).getAsJsonObject().get("sender").getAsString().equals("assistant")) {
                messages.remove(messages.size() - 1);
            }
            if (!retry) messages.add(message("user", prompt));
            cachedTokens = 0;
            for (int i = 0; i < messages.size() - 1; i++) cachedTokens += tokens(messages.get(i).getAsJsonObject().get("content").getAsString());
            if (isNew) account.chats.put(chat.get("uuid").getAsString(), chat);
        }
        String reply = reply(prompt, retry);

        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            if (isNew) {
                JsonObject info = new JsonObject();
                info.addProperty("uuid", chat.get("uuid").getAsString());
                info.addProperty("name", chat.get("name").getAsString());
                JsonObject event = new JsonObject();
                event.add("chat_info", info);
                event(out, GSON.toJson(event));
            }
            String[] words = reply.split("(?<= )");
            for (int i = 0; i < words.length; i += 3) {
                event(out, "content: " + String.join("", Arrays.copyOfRange(words, i, Math.min(words.length, i + 3))));
                sleep();
            }
            int promptTokens = tokens(prompt), outputTokens = tokens(reply);
            int inputTokens = cachedTokens + promptTokens, tokensUsage = promptTokens + outputTokens;
            synchronized (account) {
                messages.add(message("assistant", reply));
                chat.addProperty("updated_at", System.currentTimeMillis() / 1000);
                account.tokensUsedToday += tokensUsage;
            }
            JsonObject usage = new JsonObject();
            usage.addProperty("input_tokens", inputTokens);
            usage.addProperty("output_tokens", outputTokens);
            usage.addProperty("cached_tokens", cachedTokens);
            usage.addProperty("prompt_tokens", promptTokens);
            usage.addProperty("tokens_usage", tokensUsage);
            usage.addProperty("latency_ms", System.currentTimeMillis() - start);
            JsonObject event = new JsonObject();
            event.add("usage", usage);
            event(out, GSON.toJson(event));
        }
    }

    /** The stand-in model: one line computed from the prompt, with inline markdown. */
    static String reply(String prompt, boolean retry) {
        String text = prompt.strip().replaceAll("\\s*\\n\\s*", " / ");
        String[] words = text.replaceAll("[*_~`]", "").split("\\s+");
        String longest = Arrays.stream(words).max(Comparator.comparingInt(String::length)).orElse("");
        StringBuilder reversed = new StringBuilder();
        for (int i = words.length - 1; i >= 0; i--) reversed.append(words[i]).append(i > 0 ? " " : "");
        return (retry ? "Once more: you said " : "You said ") + text + ". That is " + words.length + (words.length == 1 ? " word" : " words")
                + " and " + text.length() + " characters; the longest word is **" + longest + "**, and backwards it reads *" + reversed + "*.";
    }

    private static JsonObject newChat(String prompt) {
        String name = String.join(" ", Arrays.stream(prompt.replaceAll("[*_~`#>|]", "").strip().split("\\s+")).limit(5).toList());
        JsonObject chat = new JsonObject();
        chat.addProperty("uuid", UUID.randomUUID().toString());
        chat.addProperty("name", name.length() > 40 ? name.substring(0, 40) : name);
        chat.addProperty("updated_at", System.currentTimeMillis() / 1000);
        chat.add("messages", new JsonArray());
        return chat;
    }

    private static JsonObject message(String sender, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("sender", sender);
        message.addProperty("content", content);
        return message;
    }

    /** About four characters a token. */
    private static int tokens(String text) {
        return Math.max(1, (text.length() + 3) / 4);
    }

    private static byte[] decode(JsonObject object, String key) {
        return Base64.getDecoder().decode(object.get(key).getAsString());
    }

    private static void event(OutputStream out, String data) throws IOException {
        out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void sleep() {
        try {
            Thread.sleep(CHUNK_DELAY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        send(exchange, status, body);
    }
}
