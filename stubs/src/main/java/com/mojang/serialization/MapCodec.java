// Stand-in for DataFixerUpper's MapCodec: one named field of a JSON object, optional with a default.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record MapCodec<A>(Codec<A> codec, String name, boolean optional, A defaultValue) {
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public A read(JsonObject object) {
        if (object.has(name)) return codec.read(object.get(name));
        if (optional) return defaultValue;
        throw new IllegalStateException("No key " + name);
    }

    public void write(JsonObject object, A value) {
        // Writes even the default value, which DataFixerUpper's optionalFieldOf leaves out.
        if (value != null) object.add(name, codec.write(value));
    }
}
