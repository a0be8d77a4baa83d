/*
 * Drives the one shared game client through TestHost as a player would, with commands, key
 * presses, clicks and reads of the drawn frame, while nothing answers on the mod's server port.
 * The tests share that client's state: whether the player has joined, which window is open, the
 * current chat with its draft, and the clipboard. Each test therefore either builds on what an
 * earlier one left or calls openNewChat to start from an open window and an empty chat. Most
 * checks read the last frame, either as the text dump from screen() or as drawn items matched by
 * kind and label.
 */
package org.evvirio;

import static org.evvirio.TestHost.client;
import static org.evvirio.TestHost.find;
import static org.evvirio.TestHost.onClient;
import static org.evvirio.TestHost.run;
import static org.evvirio.TestHost.screen;
import static org.evvirio.TestHost.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_407;

import org.evvirio.chat.Chat;
import org.evvirio.chat.ChatManager;
import org.evvirio.chat.message.UserMessage;
import org.evvirio.config.ModState;
import org.evvirio.gui.ChatScreen;
import org.evvirio.gui.components.Widget;
import org.evvirio.utils.Logger;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * The jobs that need no backend, run before any backend is started: the mod stays signed out.
 */
@Order(1)
class OfflineJobsTest {

    /**
     * Reads the draft of whatever chat the manager holds now, so after openNewChat it is the new
     * chat's draft.
     */
    static List<String> lines() {
        return ChatManager.getInstance().getChat().getInputState().getLines();
    }

    static void openNewChat() {
        // Joins only while client().field_1724 is null, so later tests reuse the session that the
        // first test joined.
        if (client().field_1724 == null) run("join");
        if (ChatScreen.getInstance() == null) {
            // Each /chat in these tests follows a 550 ms wait, which the tests rely on to be past
            // the cooldown left by an earlier command.
            run("wait 550", "/chat");
            // The window appears only once the command has been handled, so its presence is polled
            // rather than checked once.
            waitFor("the chat window", () -> ChatScreen.getInstance() != null);
        }
        // Runs on the client thread and leaves an empty current chat, even when the window was
        // already open.
        onClient(() -> ChatManager.getInstance().createChat());
    }

    @Test
    @Order(1)
    void messageSentBeforeJoiningArrivesTwentyTicksAfterIt() {
        onClient(() -> {
            Logger.sendToPlayer(class_2561.method_43470("first"));
            Logger.sendToPlayer(class_2561.method_43470("first"));
        });
        run("join", "wait 500");
        // Half a second after joining, nothing has been shown yet; the held message appears only
        // later.
        assertTrue(client().field_1724.messages.isEmpty());
        waitFor("the held message", () -> !client().field_1724.messages.isEmpty());
        run("wait 200");
        // After a further 200 ms there is a single line, with the prefix added, so the repeated
        // text was not shown twice.
        assertEquals(List.of("[Apex] first"), client().field_1724.messages);
    }

    @Test
    @Order(2)
    void loadsFromItsMetadataAndStaysDisabledWithoutBackend() {
        assertEquals("1.0.0", Apex.VERSION);
        assertEquals("1.21.11", Apex.MINECRAFT_VERSION);
        assertTrue(ModState.isDisabled());
    }

    @Test
    @Order(3)
    void chatCommandsShareCooldownAndRightShiftOpensTheWindow() {
        run("wait 550", "/chat", "/apex chat");
        waitFor("the chat window", () -> ChatScreen.getInstance() != null);
        // The second command, given straight after the first, is refused with a wait notice, so
        // /chat and /apex chat share one cooldown; the first command still opened the window.
        assertTrue(client().field_1724.messages.getLast().startsWith("Please wait 1s"));
        String frame = screen();
        assertTrue(frame.contains("\"Welcome back, Tester\""), frame);
        assertTrue(frame.contains("Failed to import your content. Please report this issue."), frame);
        assertTrue(frame.contains("apex:textures/ui/arrow.png"), frame);
        assertTrue(frame.contains("fill (70,56 7x1) #FFFFFFFF"), frame); // hamburger
        assertTrue(frame.contains("texture \"minecraft:skins/"), frame);

        run("key ESCAPE", "wait 550", "/apex chat");
        waitFor("the window again", () -> ChatScreen.getInstance() != null);
        // RIGHT_SHIFT opens the window with no command and no wait before it.
        run("key ESCAPE", "key RIGHT_SHIFT");
        waitFor("the window by key", () -> ChatScreen.getInstance() != null);
        run("key ESCAPE");
    }

    @Test
    @Order(4)
    void composeEditsTheDraft() {
        openNewChat();
        run("type hello world", "key ENTER shift", "type second line");
        assertEquals(List.of("hello world", "second line"), lines());
        // Ctrl+Backspace removes the word before the cursor but keeps the space in front of it.
        run("key BACKSPACE ctrl");
        assertEquals(List.of("hello world", "second "), lines());

        run("key A ctrl", "key X ctrl");
        assertEquals("hello world\nsecond ", client().field_1774.method_1460());
        // Cutting everything leaves one empty line rather than an empty list.
        assertEquals(List.of(""), lines());
        run("wait 600", "key V ctrl");
        assertEquals(List.of("hello world", "second "), lines());
        // After the 600 ms pauses, one undo removes the whole typed word and leaves the pasted
        // text in place; redo then restores the word.
        run("wait 600", "type again", "key Z ctrl");
        assertEquals(List.of("hello world", "second "), lines());
        run("key Y ctrl");
        assertEquals(List.of("hello world", "second again"), lines());

        // The bar has grown to two lines: the first line is drawn at y 303.
        run("click 160 306", "click 160 306", "key C ctrl");
        // The double click at that spot selected the word under it.
        assertEquals("hello", client().field_1774.method_1460());
        // The 300 ms pause ends the previous run of clicks, so these three clicks count as a
        // triple click, which selects the whole line.
        run("wait 300", "click 160 306", "click 160 306", "click 160 306", "key C ctrl");
        assertEquals("hello world", client().field_1774.method_1460());

        run("key ESCAPE", "wait 550", "/chat");
        waitFor("the window", () -> ChatScreen.getInstance() != null);
        assertEquals(List.of("hello world", "second again"), lines());

        // Pasting 2001 more characters puts the draft over the bar's limit, so the bar flags it
        // and refuses to send.
        run("clipboard " + "x".repeat(2001), "key END", "key V ctrl");
        var inputBar = ChatScreen.getInstance().getInputBar();
        assertTrue(inputBar.isOverLimit());
        assertFalse(inputBar.canSend());
    }

    @Test
    @Order(5)
    void longConversationScrollsAndNewMessagesGoToTheBottom() {
        openNewChat();
        onClient(() -> {
            Chat chat = ChatManager.getInstance().getChat();
            for (int i = 0; i < 30; i++) chat.addMessage(new UserMessage("message " + i));
        });
        assertTrue(find("text", "message 29").isPresent());
        assertFalse(find("text", "message 0").isPresent());

        // Scrolling over the list brings the oldest message into view and takes the newest out of
        // it.
        run("scroll 300 150 200");
        assertTrue(find("text", "message 0").isPresent());
        assertFalse(find("text", "message 29").isPresent());

        // The scrollbar is found as the first drawn item that is 3 px wide.
        var bar = TestHost.HOST.getLastFrame().stream().filter(d -> d.bounds().width() == 3).findFirst().orElseThrow().bounds();
        // Dragging it 398 px down brings the list back to the bottom.
        run("click " + (bar.x() + 1) + " " + (bar.y() + 2), "drag " + (bar.x() + 1) + " " + (bar.y() + 400), "release");
        assertTrue(find("text", "message 29").isPresent());

        run("scroll 300 150 200");
        // Even after scrolling up, a newly added message is shown, because the view moves to the
        // bottom.
        onClient(() -> ChatManager.getInstance().getChat().addMessage(new UserMessage("message 30")));
        assertTrue(find("text", "message 30").isPresent());
    }

    @Test
    @Order(6)
    void sidebarOpensClosesAndStartsANewChat() {
        openNewChat();
        onClient(() -> ChatManager.getInstance().getChat().addMessage(new UserMessage("before")));
        // This spot is next to the icon that chatCommandsShareCooldownAndRightShiftOpensTheWindow
        // found drawn at 70,56; each click on it toggles the sidebar.
        run("click 73 58");
        String frame = screen();
        assertTrue(frame.contains("\"Chats\"") && frame.contains("\"+ New Chat\""), frame);
        TestHost.clickOn("text", "+ New Chat");
        // "+ New Chat" replaces the current chat with an empty one.
        assertTrue(ChatManager.getInstance().getChat().getMessages().isEmpty());
        run("click 73 58");
        assertFalse(screen().contains("\"Chats\""));
    }

    @Test
    @Order(7)
    void profileDropdownSignedOutOpensLinksAndCloses() {
        openNewChat();
        run("click 563 34");
        String frame = screen();
        assertTrue(frame.contains("\"Failed to import your content.\"") && frame.contains("\"Please report this issue.\""), frame);
        TestHost.clickOn("text", "Website");
        assertEquals("https://site.example/apex", class_407.OPENED.getLast());
        run("click 563 34");
        assertTrue(screen().contains("\"Report a Bug\""));
        run("click 300 150");
        assertFalse(screen().contains("\"Report a Bug\""));
    }

    @Test
    @Order(8)
    void escapeClosesAndChatReopensTheSameChat() {
        openNewChat();
        onClient(() -> ChatManager.getInstance().getChat().addMessage(new UserMessage("kept")));
        Chat chat = ChatManager.getInstance().getChat();
        run("key ESCAPE");
        assertNull(ChatScreen.getInstance());
        // Closing also leaves client().field_1755 null, not only the mod's own instance.
        assertNull(client().field_1755);
        run("wait 550", "/chat");
        waitFor("the window", () -> ChatScreen.getInstance() != null);
        assertNotNull(find("text", "kept").orElse(null));
        assertEquals(chat, ChatManager.getInstance().getChat());

        // A resize builds the screen again: a window open before it no longer takes the clicks.
        onClient(() -> {
            ChatScreen.getInstance().openWindow(new Widget() {
                @Override
                protected void init() {
                }

                @Override
                protected void renderWidget(class_332 context, int mouseX, int mouseY, float deltaTicks) {
                }
            });
            ChatScreen.getInstance().init(640, 360);
        });
        // After the rebuild, the click at 300,317 reaches the input bar and the typed text lands
        // in the draft.
        run("click 300 317", "type after");
        assertEquals(List.of("after"), lines());
    }
}
