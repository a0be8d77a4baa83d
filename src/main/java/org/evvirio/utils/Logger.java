/*
 * Wraps an SLF4J logger named after the mod and sends prefixed chat messages to the local player.
 * Messages sent while there is no player are queued, and on joining a server they are flushed
 * through the Scheduler twenty ticks later.
 */
package org.evvirio.utils;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.evvirio.Apex;
import org.evvirio.Constants;
import org.evvirio.config.ModState;
import org.slf4j.LoggerFactory;

public class Logger {
    private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger(Apex.MOD_NAME);

    /**
     * Messages waiting for a player to exist; the list is cleared once they are flushed.
     */
    private static final List<class_2561> PENDING_NOTIFICATIONS = new ArrayList<>();

    public static void init() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            if (client.field_1724 == null) {
                return;
            }

            if (!PENDING_NOTIFICATIONS.isEmpty()) {
                Scheduler.getInstance().schedule(() -> {
                    for (class_2561 notif : PENDING_NOTIFICATIONS) {
                        sendToPlayer(notif);
                    }

                    PENDING_NOTIFICATIONS.clear();
                }, 20);
            }
        });
    }

    public static void error(String error, Object... exceptions) {
        LOGGER.error(error, exceptions);
    }

    /**
     * Disables the mod before logging when asked; the exception is passed on as the single varargs
     * argument.
     */
    public static void error(String error, Object exception, boolean disableMod) {
        if (disableMod) {
            ModState.disableMod();
        }

        error(error, exception);
    }

    public static void sendToPlayer(class_2561 message) {
        class_746 player = class_310.method_1551().field_1724;

        if (player != null) {
            player.method_7353(Constants.PREFIX.method_27661().method_10852(message), false);
        } else if (PENDING_NOTIFICATIONS.isEmpty() || !PENDING_NOTIFICATIONS.getLast().equals(message)) {
            PENDING_NOTIFICATIONS.add(message);
        }
    }
}
