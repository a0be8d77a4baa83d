// Stand-in for the game's Codecs: the codec writing bytes as base64.
package net.minecraft;

import java.util.Base64;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

public class class_5699 {
    public static final Codec<byte[]> field_39273 = Codec.of(json -> Base64.getDecoder().decode(json.getAsString()),
            bytes -> new JsonPrimitive(Base64.getEncoder().encodeToString(bytes)));
}
