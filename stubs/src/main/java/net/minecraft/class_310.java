// Stand-in for the game's client (MinecraftClient): the singleton holding the text renderer,
// clipboard, player, window, session, profile keys, sound manager and network handler, the open
// screen, and the tasks handed to the client thread.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;

public class class_310 {
    private static class_310 instance;

    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309();
    public class_746 field_1724;
    public class_437 field_1755;
    private final class_7853 field_39068 = new class_7853();
    private final GameProfile profile;
    private final class_320 session;
    private final class_1041 window;
    private final class_1144 soundManager = new class_1144();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private class_634 networkHandler;

    /** Created on the client thread, with an offline profile for the username. */
    public class_310(String username, int scaledWidth, int scaledHeight) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
        this.profile = new GameProfile(uuid, username);
        this.session = new class_320(username, uuid);
        this.window = new class_1041(scaledWidth, scaledHeight);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public GameProfile method_53462() {
        return profile;
    }

    public class_320 method_1548() {
        return session;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    /** Runs at once on the client thread, else on the client thread's next turn. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    /** Runs the task on the next tick. */
    public void method_63588(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks queued before this call. */
    public void runTasks() {
        for (int n = tasks.size(); n > 0; n--) tasks.remove().run();
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.init(window.method_4486(), window.method_4502());
    }

    /** handleInputEvents; the game runs it each tick, and key bindings are read here. */
    public void method_1508() {
    }

    /** Enters a world: the player and a network handler that lists the player. */
    public void joinWorld() {
        class_8685 skin = new class_8685(class_2960.method_60655("minecraft", "skins/" + profile.id()));
        field_1724 = new class_746(profile.id(), skin);
        networkHandler = new class_634(profile.id(), skin);
    }
}
