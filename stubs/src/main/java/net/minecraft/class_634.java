// Stand-in for the game's ClientPlayNetworkHandler: a player list holding the local player.
package net.minecraft;

import java.util.UUID;

public class class_634 {
    private final UUID playerId;
    private final class_640 entry;

    public class_634(UUID playerId, class_8685 skin) {
        this.playerId = playerId;
        this.entry = new class_640(skin);
    }

    public class_640 method_2871(UUID uuid) {
        return playerId.equals(uuid) ? entry : null;
    }
}
