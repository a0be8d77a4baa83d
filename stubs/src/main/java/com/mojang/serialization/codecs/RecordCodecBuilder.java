// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec from groups of 2, 4 or 8 fields.
package com.mojang.serialization.codecs;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    @SuppressWarnings("unchecked")
    private static <O> Codec<O> of(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return Codec.of(json -> {
            JsonObject object = json.getAsJsonObject();
            // Reads the fields in turn and throws at the first missing or malformed one, which
            // parse turns into an error result; DataFixerUpper's record codecs report the errors
            // of every failing field.
            return constructor.apply(fields.stream().map(f -> f.field.read(object)).toArray());
        }, value -> {
            JsonObject object = new JsonObject();
            for (RecordCodecBuilder<O, ?> f : fields) {
                ((RecordCodecBuilder<O, Object>) f).field.write(object, ((RecordCodecBuilder<O, Object>) f).getter.apply(value));
            }
            return (JsonElement) object;
        });
    }

    /**
     * Groups of only 2, 4 or 8 fields exist here, while DataFixerUpper's Instance.group takes from
     * 1 to 16.
     */
    public static final class Instance<O> {
        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return new P2<>(a, b);
        }

        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return new P4<>(a, b, c, d);
        }

        public <A, B, C, D, E, F, G, H> P8<O, A, B, C, D, E, F, G, H> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h) {
            return new P8<>(a, b, c, d, e, f, g, h);
        }
    }

    public record P2<O, A, B>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, BiFunction<A, B, O> constructor) {
            return of(List.of(a, b), v -> constructor.apply((A) v[0], (B) v[1]));
        }
    }

    public record P4<O, A, B, C, D>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
            RecordCodecBuilder<O, D> d) {
        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, Function4<A, B, C, D, O> constructor) {
            return of(List.of(a, b, c, d), v -> constructor.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]));
        }
    }

    public record P8<O, A, B, C, D, E, F, G, H>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
            RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f, RecordCodecBuilder<O, G> g,
            RecordCodecBuilder<O, H> h) {
        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, Function8<A, B, C, D, E, F, G, H, O> constructor) {
            return of(List.of(a, b, c, d, e, f, g, h), v -> constructor.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3],
                    (E) v[4], (F) v[5], (G) v[6], (H) v[7]));
        }
    }

    public interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    public interface Function8<A, B, C, D, E, F, G, H, R> {
        R apply(A a, B b, C c, D d, E e, F f, G g, H h);
    }
}
