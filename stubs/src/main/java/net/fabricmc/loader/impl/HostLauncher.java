// Stand-in for the game and its loader starting the mods: reads the mods, applies their mixins,
// creates the client, calls the client entrypoints, registers client commands, fires client start,
// then ticks the client thread 20 times a second. Lines typed on standard input are the player's
// input, handed to the client thread.
package net.fabricmc.loader.impl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.BlockingQueue;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_11246;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7157;

public class HostLauncher {
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("ESCAPE", 256), Map.entry("ENTER", 257),
            Map.entry("BACKSPACE", 259), Map.entry("DELETE", 261), Map.entry("RIGHT", 262),
            Map.entry("LEFT", 263), Map.entry("DOWN", 264), Map.entry("UP", 265), Map.entry("HOME", 268),
            Map.entry("END", 269), Map.entry("RIGHT_SHIFT", 344));
    private static final long DOUBLE_CLICK_MS = 250;
    private static final long JOIN_LOADING_MS = 1500;

    private final BlockingQueue<Runnable> input = new LinkedBlockingQueue<>();
    private final CompletableFuture<class_310> started = new CompletableFuture<>();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final String username;
    private final int width;
    private final int height;
    private class_310 client;
    private volatile List<class_11246.Drawn> lastFrame = List.of();
    private volatile String lastCursor;
    private int mouseX, mouseY, lastClickX = -1, lastClickY = -1;
    private long lastClickTime;

    public HostLauncher(String username, int width, int height) {
        this.username = username;
        this.width = width;
        this.height = height;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        String username = "Player";
        int width = 640, height = 360;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--username" -> username = args[i + 1];
                case "--width" -> width = Integer.parseInt(args[i + 1]);
                case "--height" -> height = Integer.parseInt(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        HostLauncher host = new HostLauncher(username, width, height);
        host.start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null && !line.trim().equals("quit"); ) {
            if (!line.isBlank()) System.out.print(host.run(line.trim()));
        }
        System.exit(0);
    }

    /** Starts the client thread and returns once the client has started. */
    public class_310 start() {
        Thread thread = new Thread(this::runClient, "Render thread");
        thread.setDaemon(true);
        thread.start();
        return started.join();
    }

    private void runClient() {
        try {
            for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
                for (String config : mod.getMetadata().getMixinConfigs()) Mixins.load(config);
            }
            client = Mixins.create(class_310.class, username, width, height);
            for (ClientModInitializer entrypoint : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
                entrypoint.onInitializeClient();
            }
            // The Fabric API fires this callback on joining a world, with that world's registry
            // access; here it fires once, at start, before any world, with a new one.
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
            ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
            started.complete(client);
        } catch (Throwable e) {
            started.completeExceptionally(e);
            return;
        }
        long next = System.nanoTime();
        while (true) {
            try {
                tick();
            } catch (Throwable e) {
                e.printStackTrace(System.out);
            }
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void tick() {
        // Only the lines queued before the tick, so each is followed by a rendered frame.
        for (int n = input.size(); n > 0; n--) input.remove().run();
        client.runTasks();
        if (client.field_1755 == null) client.method_1508();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        if (client.field_1755 != null) client.field_1755.method_25393();
        // The game draws frames in its own loop, apart from the 20 ticks a second; here a frame is
        // rendered once per tick, plus before clicks and scrolls.
        render();
    }

    private void render() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            lastFrame = List.of();
            lastCursor = null;
            return;
        }
        class_11246 state = new class_11246();
        class_332 context = Mixins.create(class_332.class, state);
        // The game passes the elapsed fraction of a tick as the last argument; here it is always
        // 0.
        screen.method_25394(context, mouseX, mouseY, 0.0f);
        lastFrame = state.render();
        lastCursor = context.getCursor() == null ? null : context.getCursor().name();
    }

    /** Runs one input line as the player, on the client thread, and returns what it prints. */
    public String run(String line) {
        // Entering a world takes the game a moment of loading, while the client keeps ticking.
        if (line.startsWith("wait ") || line.equals("join")) {
            try {
                Thread.sleep(line.equals("join") ? JOIN_LOADING_MS : Long.parseLong(line.substring(5).trim()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (!line.equals("join")) return "";
        }
        CompletableFuture<String> result = new CompletableFuture<>();
        input.add(() -> {
            try {
                result.complete(handle(line));
            } catch (Throwable e) {
                result.complete("Error: " + e + "\n");
            }
        });
        return result.join();
    }

    private String handle(String line) {
        String[] words = line.split(" ");
        class_437 screen = client.field_1755;
        switch (words[0]) {
            case "join" -> {
                client.joinWorld();
                ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.method_1562(), new PacketSender() { }, client);
            }
            case "key" -> {
                int code = KEYS.containsKey(words[1]) ? KEYS.get(words[1])
                        : words[1].length() == 1 ? Character.toUpperCase(words[1].charAt(0)) : Integer.parseInt(words[1]);
                int modifiers = (line.contains(" shift") ? 1 : 0) | (line.contains(" ctrl") ? 2 : 0);
                if (screen != null) screen.method_25404(new class_11908(code, 0, modifiers));
                else class_304.onKeyPressed(code);
            }
            case "type" -> line.substring(5).codePoints().forEach(c -> {
                if (client.field_1755 != null) client.field_1755.method_25400(new class_11905(c, 0));
            });
            case "move" -> moveMouse(words);
            case "click" -> {
                moveMouse(words);
                // The game draws frames while the mouse moves; two settle the hover state that
                // widgets read from each other's last frame.
                render();
                render();
                long now = System.currentTimeMillis();
                boolean doubled = mouseX == lastClickX && mouseY == lastClickY && now - lastClickTime < DOUBLE_CLICK_MS;
                lastClickX = mouseX;
                lastClickY = mouseY;
                lastClickTime = now;
                // Only the left button and shift are sent; the game passes the button pressed and
                // every active modifier, ctrl included.
                if (screen != null) screen.method_25402(new class_11909(mouseX, mouseY, 0, line.contains(" shift") ? 1 : 0), doubled);
            }
            case "drag" -> {
                int fromX = mouseX, fromY = mouseY;
                moveMouse(words);
                if (screen != null) screen.method_25403(new class_11909(mouseX, mouseY, 0, 0), mouseX - fromX, mouseY - fromY);
            }
            case "release" -> {
                if (screen != null) screen.method_25406(new class_11909(mouseX, mouseY, 0, 0));
            }
            case "scroll" -> {
                moveMouse(words);
                render();
                render();
                // Horizontal scroll is always 0 here, unlike the game, which passes both axes.
                if (screen != null) screen.method_25401(mouseX, mouseY, 0, Double.parseDouble(words[3]));
            }
            case "clipboard" -> {
                if (words.length == 1) return client.field_1774.method_1460() + "\n";
                client.field_1774.method_1455(line.substring(10));
            }
            case "screen" -> {
                if (screen == null) return "no screen\n";
                StringBuilder out = new StringBuilder();
                lastFrame.forEach(drawn -> out.append(drawn).append('\n'));
                return out.append("cursor ").append(lastCursor == null ? "default" : lastCursor).append('\n').toString();
            }
            default -> {
                if (!line.startsWith("/")) return "Unknown input: " + line + "\n";
                if (client.field_1724 == null) return "Commands can only be used in a world\n";
                try {
                    dispatcher.execute(line.substring(1), new FabricClientCommandSource() { });
                } catch (IllegalArgumentException e) {
                    return e.getMessage() + "\n";
                }
            }
        }
        return "";
    }

    private void moveMouse(String[] words) {
        mouseX = Integer.parseInt(words[1]);
        mouseY = Integer.parseInt(words[2]);
    }

    public class_310 getClient() {
        return client;
    }

    public List<class_11246.Drawn> getLastFrame() {
        return lastFrame;
    }
}
