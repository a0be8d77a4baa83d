/*
 * Registers client-side commands that each run an action behind a per-name cooldown. Every
 * register call adds a listener to the client command registration event, and that listener builds
 * a literal node either at the root or beneath an "apex" literal. The time of each command's last
 * successful run is kept in one shared map keyed by command name.
 */
package org.evvirio.utils;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.evvirio.gui.ChatScreen;

public class CommandManager {

    /**
     * Keyed by the bare name, so a root command and its prefixed twin share one cooldown.
     */
    private static final Map<String, Long> cooldowns = new HashMap<>();

    public static void init() {
        register("chat", ChatScreen::openScreen, 500);
        // Registers the same "chat" command again, this time reached as "apex chat".
        register("chat", ChatScreen::openScreen, 500, true);
    }

    /**
     * Creates a command for the mod
     * @param command Literal command
     * @param action Literal command action
     * @param cooldown Literal command cooldown in milliseconds
     */
    public static void register(String command, Runnable action, long cooldown) {
        register(command, action, cooldown, false);
    }

    public static void register(String command, Runnable action, long cooldown, boolean prefix) {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, ignored) -> {
            LiteralArgumentBuilder<FabricClientCommandSource> commandLiteral =
                    ClientCommandManager.literal(command).
                    executes((context) -> {
                        long now = System.currentTimeMillis();
                        // A command never run counts from zero, so its first use passes the check.
                        long lastUsed = cooldowns.getOrDefault(command, 0L);

                        class_746 player = class_310.method_1551().field_1724;

                        // The wait is enforced only when there is a player to tell; with no player
                        // the command runs and restarts the timer.
                        if (now - lastUsed < cooldown && player != null) {
                            // Rounds up to whole seconds: with a 500 ms cooldown last used 200 ms
                            // ago, ceil(0.3) gives 1.
                            long left = (long) Math.ceil((cooldown - (now - lastUsed)) / 1000.0);
                            player.method_7353(class_2561.method_43470("§cPlease wait " + left + "s before using that command again!"), false);
                            return 0;
                        }

                        cooldowns.put(command, now);

                        action.run();
                        return 1;
                    });

            if (prefix) {
                dispatcher.register(ClientCommandManager.literal("apex").then(commandLiteral));
            } else {
                dispatcher.register(commandLiteral);
            }
        });
    }
}
