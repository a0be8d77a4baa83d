/*
 * Drives the running client against a local HTTP backend on TestHost.PORT, using TestHost commands
 * to type, click, move and wait. Each result is checked in the mod's state or in the text dump of
 * the drawn frame. signIn joins a world if needed, starts the backend with three saved chats, and
 * waits until the mod is signed in and holds the chat list. The numbered tests share that backend
 * and the client state: test 1 restarts the backend, test 8 opens saved-1, and test 9 deletes it,
 * so later tests expect what earlier ones leave.
 */
package org.evvirio;

import static org.evvirio.TestHost.client;
import static org.evvirio.TestHost.clickOn;
import static org.evvirio.TestHost.find;
import static org.evvirio.TestHost.onClient;
import static org.evvirio.TestHost.run;
import static org.evvirio.TestHost.screen;
import static org.evvirio.TestHost.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Locale;

import chatbackend.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import net.minecraft.class_407;

import org.evvirio.chat.ChatManager;
import org.evvirio.chat.DateGroup;
import org.evvirio.chat.message.AIMessage;
import org.evvirio.chat.message.ChatMessage;
import org.evvirio.chat.message.ErrorMessage;
import org.evvirio.config.ModState;
import org.evvirio.gui.ChatScreen;
import org.evvirio.network.ApiAuth;
import org.evvirio.network.BackendService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * The jobs that talk to the backend stand-in, started here on the port the mod was pointed at.
 */
@Order(3)
class BackendJobsTest {
    /**
     * Covers a heading, bold, strikethrough, underscores inside a word, a rule, a fenced code
     * block, a quote, both bullet markers and an aligned table. Test 8 checks how each is drawn.
     */
    static final String MARKDOWN = """
            # Title
            Some **bold** and ~~gone~~ with snake_case_name.
            ---
            ```
            int x = 1;
            ```
            > quoted text
            * first
            - second
            | Left | Center | Right |
            |:-----|:------:|------:|
            | a | b | c |""";

    /**
     * Replaced whenever test 1 restarts the server. Tests set its notification, planDuration and
     * maintenance fields and read its interested list.
     */
    static BackendServer backend;

    /**
     * Updated times are in seconds: now, one day earlier (now - 86400), and a fixed old timestamp.
     * This gives the sidebar one chat in each of its Today, Yesterday and Older groups.
     */
    static String savedChats() {
        long now = System.currentTimeMillis() / 1000;
        JsonArray chats = new JsonArray();
        chats.add(chat("saved-1", "Markdown sample", now, MARKDOWN));
        chats.add(chat("saved-2", "A chat about a long trip through the mountains", now - 86400, "Fine."));
        chats.add(chat("saved-3", "Old chat", 1_600_000_000L, "Old reply."));
        return chats.toString();
    }

    /**
     * Each chat holds one user message "Question" followed by one assistant message with the given
     * reply.
     */
    static JsonObject chat(String uuid, String name, long updatedAt, String reply) {
        JsonObject chat = new JsonObject();
        chat.addProperty("uuid", uuid);
        chat.addProperty("name", name);
        chat.addProperty("updated_at", updatedAt);
        JsonArray messages = new JsonArray();
        for (String[] message : List.of(new String[]{"user", "Question"}, new String[]{"assistant", reply})) {
            JsonObject m = new JsonObject();
            m.addProperty("sender", message[0]);
            m.addProperty("content", message[1]);
            messages.add(m);
        }
        chat.add("messages", messages);
        return chat;
    }

    @BeforeAll
    static void signIn() {
        // Joins only when client().field_1724 is null, so the class works whether or not a world
        // is already loaded.
        if (client().field_1724 == null) run("join");
        backend = TestHost.backend(savedChats());
        // Test 1 expects this text as a chat line prefixed with "[Apex] ".
        backend.notification = "Stand-in notice";
        // Test 10 expects the profile to show "2d" for this duration.
        backend.planDuration = 200_000L;
        refresh();
        waitFor("sign-in", () -> !ModState.isDisabled() && ApiAuth.getToken() != null);
        waitFor("the chat list", () -> !BackendService.getChatSummaries().isEmpty());
    }

    static void refresh() {
        // The wait of 3100 before the command outlasts the 3 s refresh cooldown that test 2
        // checks.
        run("wait 3100", "/apex refresh");
    }

    static List<ChatMessage> messages() {
        return ChatManager.getInstance().getChat().getMessages();
    }

    /**
     * Waits until no call is active, then another 100 before the caller reads the screen.
     */
    static void send(String prompt) {
        OfflineJobsTest.openNewChat();
        run("type " + prompt, "key ENTER");
        waitFor("the reply", () -> !BackendService.hasActiveCall());
        run("wait 100");
    }

    @Test
    @Order(1)
    void signInEnablesTheModShowsMaintenanceAndFailure() throws IOException {
        assertEquals("Free", ApiAuth.getUserInfo().getPlan());
        // saved-1 is updated "now", so it heads the Today group.
        assertEquals("Markdown sample", BackendService.getChatSummaries().get(DateGroup.TODAY).getFirst().name());
        assertTrue(client().field_1724.messages.contains("[Apex] Stand-in notice"));
        OfflineJobsTest.openNewChat();
        assertTrue(screen().contains("\"Ask anything\""));

        // With nothing listening, the refresh fails, which disables the mod and shows the import
        // error.
        TestHost.stopBackend();
        refresh();
        waitFor("the failed sign-in", ModState::isDisabled);
        assertTrue(screen().contains("\"Failed to import your content. Please report this issue.\""));

        // Binds the same loopback port and answers every request with 401. The assertion below
        // requires that a refused sign-in leaves the stored token unchanged.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), TestHost.PORT), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"error\":\"Not you\"}".getBytes();
            exchange.sendResponseHeaders(401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        String tokenBefore = ApiAuth.getToken();
        // The mod is still disabled from the failed sign-in, so it is enabled first on the client
        // thread; the refused refresh must then disable it again.
        onClient(ModState::enableMod);
        refresh();
        waitFor("the refused sign-in", ModState::isDisabled);
        assertEquals(tokenBefore, ApiAuth.getToken());
        // Frees the port so the next backend can bind it.
        refusing.stop(0);

        backend = TestHost.backend(savedChats());
        backend.planDuration = 200_000L;
        // Maintenance must set both the maintenance flag and the disabled state.
        backend.maintenance = true;
        refresh();
        waitFor("maintenance", ModState::isUnderMaintenance);
        assertTrue(ModState.isDisabled());
        assertTrue(screen().contains("\"The mod is currently unavailable due to maintenance.\""));

        // Clearing it restores sign-in, so the later tests run with the mod enabled.
        backend.maintenance = false;
        refresh();
        waitFor("sign-in", () -> !ModState.isDisabled());
    }

    @Test
    @Order(2)
    void refreshTellsThePlayerAndHasACooldown() {
        refresh();
        // Runs without the cooldown wait. The first refresh's message therefore ends up second to
        // last, and the cooldown notice ends up last.
        run("/apex refresh");
        List<String> messages = client().field_1724.messages;
        assertEquals("[Apex] Refreshing API Token...", messages.get(messages.size() - 2));
        assertEquals("Please wait 3s before using that command again!", messages.getLast());
    }

    @Test
    @Order(3)
    void sendStreamsTheReplyIntoANewChat() {
        int usedBefore = ApiAuth.getUserInfo().getTokensUsedToday();
        OfflineJobsTest.openNewChat();
        run("type Hello **there**", "key ENTER");
        assertTrue(find("text", "Hello **there**").isPresent());
        // While the reply streams, a black 6x6 square sits at 480,314. Test 4 clicks 483,317,
        // which is inside it.
        assertTrue(find("shape", "pipeline/rect").isPresent() && screen().contains("(480,314 6x6) #FF000000"), "stop square");
        waitFor("the reply", () -> !BackendService.hasActiveCall());
        run("wait 100");
        String frame = screen();
        // The backend echoes the prompt. Bold "there" is drawn white, and the rest of the line in
        // the default 0xFFD8D8D8.
        assertTrue(frame.contains("\"You said Hello \"{#D8D8D8} \"there\"{#FFFFFF}"), frame);
        assertTrue(frame.contains("text \"Hello there\" (287,29"), frame); // the header
        // The new chat is named after the prompt with its markdown removed.
        assertEquals("Hello there", BackendService.getChatSummaries().get(DateGroup.TODAY).getFirst().name());
        // The latency label matches a digit, a point, two digits and "s", such as "1.23s". Moving
        // 2,3 px inside it shows the usage rows.
        var latency = TestHost.HOST.getLastFrame().stream().filter(d -> d.kind().equals("text") && d.label().matches("\\d\\.\\d\\ds")).findFirst().orElseThrow();
        run("move " + (latency.bounds().x() + 2) + " " + (latency.bounds().y() + 3), "wait 100");
        frame = screen();
        for (String row : List.of("TPS:", "Input Tokens:", "Output Tokens:", "Cached Tokens:", "Tokens Usage:")) {
            assertTrue(frame.contains("\"" + row + "\""), frame);
        }
        AIMessage.UsageInfo usage = ((AIMessage) messages().getLast()).getUsage();
        assertEquals(usedBefore + usage.tokensUsage(), ApiAuth.getUserInfo().getTokensUsedToday());
    }

    @Test
    @Order(4)
    void stopEndsTheStream() {
        OfflineJobsTest.openNewChat();
        // Sixty repeated words keep the reply streaming long enough to stop it 300 in. The content
        // must then stay the same over the next 1500, and no toolbar may appear.
        run("type " + "stream ".repeat(60), "key ENTER", "wait 300", "click 483 317");
        assertFalse(BackendService.hasActiveCall());
        String stopped = messages().getLast().getContent();
        run("wait 1500");
        assertEquals(stopped, messages().getLast().getContent());
        assertNull(messages().getLast().getToolbar()); // never finished
    }

    @Test
    @Order(5)
    void backendErrorReplacesTheReplyWithARedBox() {
        // A prompt of only spaces makes the backend return an error. The reply becomes an
        // ErrorMessage with a translucent red fill, a red border and a retry icon.
        send("   ");
        assertTrue(messages().getLast() instanceof ErrorMessage);
        String frame = screen();
        assertTrue(frame.contains("#40FF5555 #FFFF5555"), frame);
        assertTrue(frame.contains("\"The prompt is empty\"{#FF5555}"), frame);
        assertTrue(find("texture", "retry.png").isPresent());
    }

    @Test
    @Order(6)
    void retryAsksForTheLastReplyAgain() {
        send("Retry me");
        // Retry replaces the reply instead of appending one, so the count stays at 2: prompt plus
        // reply.
        assertEquals(2, messages().size());
        clickOn("texture", "retry.png");
        waitFor("the new reply", () -> !BackendService.hasActiveCall());
        assertEquals(2, messages().size());
        assertTrue(messages().getLast().getContent().startsWith("Once more: you said Retry me."), messages().getLast().getContent());
    }

    @Test
    @Order(7)
    void copyPutsTheReplyOnTheClipboard() {
        send("Copy me");
        clickOn("texture", "copy.png");
        // The clipboard is read back through client().field_1774.method_1460().
        assertEquals(messages().getLast().getContent(), client().field_1774.method_1460());
    }

    @Test
    @Order(8)
    void sidebarListsLoadsAndRendersASavedReply() {
        OfflineJobsTest.openNewChat();
        // The point 73,58 is the sidebar button, clicked again at 862 and 887.
        run("click 73 58");
        String frame = screen();
        // The long chat name is shortened with "...".
        for (String text : List.of("\"Today\"", "\"Yesterday\"", "\"Older\"", "\"Old chat\"", "\"A chat about...\"")) {
            assertTrue(frame.contains(text), text + "\n" + frame);
        }
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("tr-TR")); // "assistant" upper-cases to "ASSİSTANT" here
        try {
            clickOn("text", "Markdown sample");
            waitFor("the saved chat", () -> "saved-1".equals(ChatManager.getInstance().getChat().getUuid()));
        } finally {
            Locale.setDefault(locale);
        }
        run("click 73 58", "wait 100");
        frame = screen();
        // The heading is drawn in a 45x14 box, taller than the 8 px body text.
        assertTrue(frame.contains("\"Title\"") && frame.contains("(143,97 45x14)"), frame); // a larger header
        assertTrue(frame.contains("\"bold\"{#FFFFFF}") && frame.contains("\"gone\"{#D8D8D8,strikethrough}"), frame);
        assertTrue(frame.contains("snake_case_name."), frame);
        assertTrue(frame.contains("#FF808080"), frame); // the rule
        assertTrue(frame.contains("#80242629") && frame.contains("\"int x = 1;\""), frame); // the code block
        assertTrue(frame.contains("#FF434343") && frame.contains("\"quoted text\""), frame); // the quote bar
        for (String cell : List.of("\"Left\"", "\"Center\"", "\"Right\"", "\"a\"", "\"b\"", "\"c\"")) {
            assertTrue(frame.contains(cell), cell + "\n" + frame);
        }
        // No pipe may be left anywhere in the frame, so the table syntax must be turned into
        // cells.
        assertFalse(frame.contains("|"), frame);
        assertTrue(frame.contains("\"\u2022 first\"") && frame.contains("\"\u2022 second\""), frame);
    }

    @Test
    @Order(9)
    void deletingTheOpenChatStartsANewOne() {
        run("click 73 58");
        var row = find("text", "Markdown sample").orElseThrow().bounds();
        // Hovers the row, then clicks further right on the same row, which brings up the Delete
        // entry clicked next.
        run("move 100 " + (row.y() + 4), "click 160 " + (row.y() + 4));
        clickOn("text", "Delete");
        // Deleting the open chat leaves the manager on a chat with no uuid.
        waitFor("the deletion", () -> ChatManager.getInstance().getChat().getUuid() == null);
        assertFalse(screen().contains("Markdown sample"));
        assertTrue(BackendService.getChatSummaries().values().stream().flatMap(List::stream).noneMatch(c -> c.uuid().equals("saved-1")));
        run("click 73 58");
    }

    @Test
    @Order(10)
    void profileShowsPlanTokensUpgradeAndLinks() {
        OfflineJobsTest.openNewChat();
        // The 18x18 profile icon at 554,25 has a grey border for the Free plan. Its centre, 554+9
        // by 25+9, is the 563,34 clicked below.
        assertTrue(screen().contains("(554,25 18x18) #00000000 #FF9E9E9E"), "plan colour border");
        run("click 563 34");
        String frame = screen();
        assertTrue(frame.contains("\"\u2605 Plan: Free (2d "), frame);
        int used = ApiAuth.getUserInfo().getTokensUsedToday();
        // The limit is 20k, so the percentage is used/20000*100, which is used/200; for example,
        // 3000 used shows 15%.
        assertTrue(frame.contains("\"\u26a1 Tokens: " + used + "/20k (" + Math.round(used / 200f) + "%)\""), frame);
        clickOn("text", "Upgrade to Pro");
        // class_407.OPENED collects each link opened, and the backend records the player's
        // interest.
        assertEquals(Constants.UPGRADE_URL, class_407.OPENED.getLast());
        waitFor("the interest", () -> backend.interested.contains("Tester"));
        for (String[] link : List.of(new String[]{"Report a Bug", "/issues"}, new String[]{"Releases", "/releases"},
                new String[]{"Github", "/issues"})) {
            // The profile is reopened on each pass before its link is clicked.
            run("click 563 34");
            clickOn("text", link[0]);
            assertTrue(class_407.OPENED.getLast().endsWith(link[1]), link[0]);
        }
    }
}
