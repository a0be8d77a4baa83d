// Stand-in for DataFixerUpper's Codec: encodes values to JSON and decodes them back.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public interface Codec<A> {
    /**
     * Gson's getAsString also reads a JSON number, so 5 decodes as "5"; DataFixerUpper's JsonOps
     * rejects anything but a string.
     */
    Codec<String> STRING = of(JsonElement::getAsString, JsonPrimitive::new);
    Codec<Long> LONG = of(JsonElement::getAsLong, JsonPrimitive::new);
    Codec<Integer> INT = of(JsonElement::getAsInt, JsonPrimitive::new);

    JsonElement write(A value);

    /** Throws on input of the wrong shape. */
    A read(JsonElement json);

    static <A> Codec<A> of(Function<JsonElement, A> reader, Function<A, JsonElement> writer) {
        return new Codec<>() {
            @Override
            public JsonElement write(A value) {
                return writer.apply(value);
            }

            @Override
            public A read(JsonElement json) {
                return reader.apply(json);
            }
        };
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromJson(write(value)));
        } catch (RuntimeException e) {
            return DataResult.error("Failed to encode: " + e);
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(read(ops.toJson(input)));
        } catch (RuntimeException e) {
            return DataResult.error("Failed to decode " + input + ": " + e.getMessage());
        }
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(this, name, false, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(this, name, true, defaultValue);
    }
}
