/*
 * Checks two things apart from the chat window. The Renderer helpers must put shapes into a
 * recorded frame with their pipeline labels, translated bounds and colours, leaving out anything
 * outside the scissor. A streaming request answered with an error status must yield only error
 * events, with the message taken from a JSON body or a fixed text otherwise.
 */
package org.evvirio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;
import net.fabricmc.loader.impl.Mixins;
import net.minecraft.class_11246;
import net.minecraft.class_332;
import net.minecraft.class_8030;

import org.evvirio.network.HttpUtils;
import org.evvirio.network.HttpUtils.StreamEvent;
import org.evvirio.render.Renderer;
import org.joml.Vector4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Shapes reach the frame through their pipelines' vertex formats; failed streams give one error.
 */
class RenderAndStreamRulesTest {

    @BeforeAll
    static void client() {
        // Loading TestHost starts the shared host before any test here, and errors() relies on
        // that host through its wait command.
        TestHost.client();
    }

    @Test
    void shapesReachTheFrameWithTheirBoundsAndColours() {
        class_11246 state = new class_11246();
        // A fresh state behind the context keeps the frame free of anything the client draws.
        class_332 context = Mixins.create(class_332.class, state);
        // This translation is why the rectangle given at 10,10 lands at 15,15 and the circle given
        // at 0,0 lands at 5,5.
        context.method_51448().translate(5, 5);
        Renderer.drawRect(context, 10, 10, 20, 10, new Vector4f(4, 0, 4, 0), 0xFF112233, 0x80445566, 1.0f);
        Renderer.drawCircle(context, 0, 0, 8, 8, 0x20FFFFFF);
        context.method_44379(0, 0, 50, 50);
        Renderer.drawRect(context, 60, 60, 5, 5, 2.0f, 0xFF000000);
        context.method_44380();
        List<class_11246.Drawn> frame = state.render();
        assertEquals(2, frame.size()); // the last rectangle lies outside the scissor
        assertEquals("apex:pipeline/rect", frame.get(0).label());
        assertEquals(new class_8030(15, 15, 20, 10), frame.get(0).bounds());
        assertEquals(List.of(0xFF112233, 0x80445566), frame.get(0).colors());
        assertEquals("apex:pipeline/circle", frame.get(1).label());
        assertEquals(new class_8030(5, 5, 8, 8), frame.get(1).bounds());
        // Given a single colour, the circle reports 0 in its second colour slot.
        assertEquals(List.of(0x20FFFFFF, 0), frame.get(1).colors());
    }

    @Test
    void anErrorStatusGivesExactlyOneErrorEvent() throws Exception {
        // Port 0 takes a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/json", exchange -> respond(exchange, 500, "{\"error\":\"boom\"}"));
        server.createContext("/html", exchange -> respond(exchange, 502, "<html>bad gateway</html>"));
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals(List.of("boom"), errors(base + "/json"));
            // A body that is not JSON gives a message built from the status instead.
            assertEquals(List.of("API returned 502 code: (failed to read body)"), errors(base + "/html"));
        } finally {
            server.stop(0);
        }
    }

    private static List<String> errors(String url) {
        // A concurrent list, because events may be added while the test thread polls it.
        List<StreamEvent> events = new CopyOnWriteArrayList<>();
        HttpUtils.sendStreamingRequest(url, "{}", "token", events::add);
        TestHost.waitFor("an event", () -> !events.isEmpty());
        // Waiting 300 ms past the first event lets a second event arrive before the list is
        // checked, which is how "exactly one" is tested.
        TestHost.run("wait 300");
        assertTrue(events.stream().allMatch(e -> e instanceof StreamEvent.Error), events.toString());
        return events.stream().map(e -> ((StreamEvent.Error) e).error()).toList();
    }

    private static void respond(com.sun.net.httpserver.HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
