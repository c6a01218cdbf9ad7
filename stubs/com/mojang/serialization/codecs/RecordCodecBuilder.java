// Replacement for DataFixerUpper (com.mojang.serialization), written for SupernaturalCore's calls; not Mojang's code.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** One named field of a record O, of type F. Only the two-field group is supported. */
public final class RecordCodecBuilder<O, F> {
    private final String name;
    private final Codec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(String name, Codec<F> codec, Function<O, F> getter) {
        this.name = name;
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private Optional<String> encodeInto(O value, JsonObject out) {
        DataResult<JsonElement> r = codec.encodeStart(JsonOps.INSTANCE, getter.apply(value));
        r.result().ifPresent(json -> out.add(name, json));
        return r.error();
    }

    private DataResult<F> decodeFrom(JsonObject in) {
        JsonElement json = in.get(name);
        return json == null ? DataResult.error("No key " + name + " in " + in) : codec.parse(JsonOps.INSTANCE, json);
    }

    public static final class Instance<O> {
        private Instance() {}

        public <F1, F2> Group2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new Group2<>(f1, f2);
        }
    }

    public static final class Group2<O, F1, F2> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;

        private Group2(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        /**
         * The instance argument is ignored here, while in DFU it is the applicative that combines
         * the decoded fields.
         */
        public Codec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return new Codec<>() {
                @Override
                public DataResult<JsonElement> encodeStart(JsonOps ops, O value) {
                    JsonObject out = new JsonObject();
                    Optional<String> error = f1.encodeInto(value, out).or(() -> f2.encodeInto(value, out));
                    return error.isPresent() ? DataResult.error(error.get()) : DataResult.success(out);
                }

                @Override
                public DataResult<O> parse(JsonOps ops, JsonElement input) {
                    if (input == null || !input.isJsonObject()) return DataResult.error("Not a JSON object: " + input);
                    DataResult<F1> a = f1.decodeFrom(input.getAsJsonObject());
                    DataResult<F2> b = f2.decodeFrom(input.getAsJsonObject());
                    String errors = Stream.of(a.error(), b.error()).flatMap(Optional::stream).collect(Collectors.joining("; "));
                    return errors.isEmpty() ? DataResult.success(constructor.apply(a.getOrThrow(), b.getOrThrow()))
                            : DataResult.error(errors);
                }
            };
        }
    }
}
