package org.evvirio;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import chatbackend.BackendServer;
import com.google.gson.JsonParser;
import net.fabricmc.loader.impl.HostLauncher;
import net.minecraft.class_11246;
import net.minecraft.class_310;

/**
 * One host launcher for the whole test run, as the game holds one client. The mod is pointed at a
 * port where the backend stand-in starts only when a test asks for it, so the first tests see the
 * mod as a player without a reachable backend does.
 */
public final class TestHost {
    public static final int PORT = freePort();
    public static final HostLauncher HOST;
    private static BackendServer backend;

    static {
        System.setProperty("apex.server", "http://127.0.0.1:" + PORT);
        HOST = new HostLauncher("Tester", 640, 360);
        HOST.start();
    }

    private TestHost() {
    }

    public static class_310 client() {
        return HOST.getClient();
    }

    /** Runs input lines as the player and returns what they print. */
    public static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(HOST.run(line));
        return out.toString();
    }

    public static String screen() {
        return HOST.run("screen");
    }

    /** Runs the task on the client thread and waits for it. */
    public static void onClient(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        client().execute(() -> {
            task.run();
            done.complete(null);
        });
        done.join();
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            run("wait 50");
        }
    }

    public static Optional<class_11246.Drawn> find(String kind, String label) {
        run("wait 60");
        List<class_11246.Drawn> frame = HOST.getLastFrame();
        return frame.stream().filter(d -> d.kind().equals(kind) && d.label() != null && d.label().contains(label)).findFirst();
    }

    /** Clicks the middle of the first drawn thing of the kind whose label contains the text. */
    public static void clickOn(String kind, String label) {
        var bounds = find(kind, label).orElseThrow(() -> new AssertionError("Not drawn: " + label + "\n" + screen())).bounds();
        run("click " + (bounds.x() + bounds.width() / 2) + " " + (bounds.y() + bounds.height() / 2));
    }

    public static synchronized BackendServer backend(String savedChats) {
        if (backend == null) {
            try {
                backend = new BackendServer(PORT, JsonParser.parseString(savedChats).getAsJsonArray());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }

    public static synchronized void stopBackend() {
        backend.stop();
        backend = null;
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
