// Stand-in for the loader's ModMetadata: id, version, contact and mixin configs from fabric.mod.json.
package net.fabricmc.loader.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class ModMetadata {
    final JsonObject json;

    ModMetadata(JsonObject json) {
        this.json = json;
    }

    public String getId() {
        return json.get("id").getAsString();
    }

    public Version getVersion() {
        return () -> json.get("version").getAsString();
    }

    public ContactInformation getContact() {
        JsonObject contact = json.has("contact") ? json.getAsJsonObject("contact") : new JsonObject();
        return key -> Optional.ofNullable(contact.get(key)).map(JsonElement::getAsString);
    }

    public List<String> getMixinConfigs() {
        List<String> configs = new ArrayList<>();
        // Object entries with config and environment, allowed in fabric.mod.json, fail here; only
        // plain names are read.
        if (json.has("mixins")) json.getAsJsonArray("mixins").forEach(config -> configs.add(config.getAsString()));
        return configs;
    }
}
