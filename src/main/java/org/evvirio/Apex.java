/*
 * Client entry point: it starts logging, hooks the scheduler into the end of every client tick,
 * then sets up API authentication, commands and key bindings in that order. The static fields
 * resolve the mod container and its version, the game version and a shared Gson instance when the
 * class loads.
 */
package org.evvirio;

import com.google.gson.Gson;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_155;

import org.evvirio.network.ApiAuth;
import org.evvirio.utils.CommandManager;
import org.evvirio.utils.KeyBinds;
import org.evvirio.utils.Logger;
import org.evvirio.utils.Scheduler;

public class Apex implements ClientModInitializer {
    public static final String NAMESPACE = "apex";
    public static final String MOD_NAME = "Apex";
    /**
     * orElseThrow makes class loading fail if no mod with the "apex" id is present, and the
     * version constant below reads from this container.
     */
    public static final ModContainer MOD = FabricLoader.getInstance().getModContainer(NAMESPACE).orElseThrow();
    public static final String VERSION = MOD.getMetadata().getVersion().getFriendlyString();
    public static final String MINECRAFT_VERSION = class_155.method_16673().comp_4025();
    public static final Gson GSON = new Gson();

    @Override
    public void onInitializeClient() {
        Logger.init();
        // The scheduler's tick is registered before the remaining init calls run.
        ClientTickEvents.END_CLIENT_TICK.register(Scheduler.getInstance()::tick);

        ApiAuth.init();
        CommandManager.init();
        KeyBinds.init();
    }
}
