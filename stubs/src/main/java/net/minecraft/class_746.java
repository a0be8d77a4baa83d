// Stand-in for the game's ClientPlayerEntity: its uuid and skin; chat messages are kept and printed.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_746 {
    public final List<String> messages = new CopyOnWriteArrayList<>();
    private final UUID uuid;
    private final class_8685 skin;

    public class_746(UUID uuid, class_8685 skin) {
        this.uuid = uuid;
        this.skin = skin;
    }

    /** Shown as the game shows it, without the formatting codes. */
    public void method_7353(class_2561 message, boolean overlay) {
        String line = message.getString().replaceAll("\u00a7.", "");
        messages.add(line);
        System.out.println("[chat] " + line);
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_8685 method_52814() {
        return skin;
    }
}
