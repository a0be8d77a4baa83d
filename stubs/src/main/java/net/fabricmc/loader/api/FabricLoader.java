// Stand-in for the Fabric loader: reads every fabric.mod.json on the class path and creates the
// mods' entrypoints.
package net.fabricmc.loader.api;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    ModMetadata metadata = new ModMetadata(JsonParser.parseReader(reader).getAsJsonObject());
                    mods.put(metadata.getId(), new ModContainer(metadata));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to read the mods", e);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) instance = new FabricLoader();
        return instance;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Collection<ModContainer> getAllMods() {
        return mods.values();
    }

    /** Creates the entrypoint classes every mod lists under the key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (ModContainer mod : mods.values()) {
            JsonObject lists = mod.getMetadata().json.getAsJsonObject("entrypoints");
            if (lists == null || !lists.has(key)) continue;
            for (JsonElement name : lists.getAsJsonArray(key)) {
                try {
                    // Each entry is read as a plain class name built through its no-argument
                    // constructor; the Fabric loader also accepts object entries with an adapter
                    // and Class::member references, which fail here.
                    entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Failed to create entrypoint " + name, e);
                }
            }
        }
        return entrypoints;
    }
}
