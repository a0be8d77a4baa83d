// Stand-in for the game's Uuids: the codec writing a UUID as its string form.
package net.minecraft;

import java.util.UUID;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

public class class_4844 {
    public static final Codec<UUID> field_41525 = Codec.of(json -> UUID.fromString(json.getAsString()), uuid -> new JsonPrimitive(uuid.toString()));
}
