// Replacement for DataFixerUpper (com.mojang.serialization), written for SupernaturalCore's calls; not Mojang's code.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.util.function.Function;

/** Converts values of type A to and from Gson JSON. */
public interface Codec<A> {
    DataResult<JsonElement> encodeStart(JsonOps ops, A value);

    DataResult<A> parse(JsonOps ops, JsonElement input);

    Codec<String> STRING = of(s -> DataResult.success(new JsonPrimitive(s)),
            j -> j != null && j.isJsonPrimitive() && j.getAsJsonPrimitive().isString()
                    ? DataResult.success(j.getAsString()) : DataResult.error("Not a string: " + j));

    Codec<Boolean> BOOL = of(b -> DataResult.success(new JsonPrimitive(b)),
            j -> j != null && j.isJsonPrimitive() && j.getAsJsonPrimitive().isBoolean()
                    ? DataResult.success(j.getAsBoolean()) : DataResult.error("Not a boolean: " + j));

    default <B> Codec<B> xmap(Function<A, B> to, Function<B, A> from) {
        return of(b -> encodeStart(JsonOps.INSTANCE, from.apply(b)), j -> {
            DataResult<A> r = parse(JsonOps.INSTANCE, j);
            if (r.error().isPresent()) return DataResult.error(r.error().get());
            // Unlike DFU, where an exception from the mapping function escapes parse, this stub
            // turns it into an error result.
            try {
                return DataResult.success(to.apply(r.getOrThrow()));
            } catch (RuntimeException e) { // e.g. UUID.fromString on a malformed string
                return DataResult.error(e.getMessage());
            }
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }

    /**
     * The codec ignores the ops argument, while DFU codecs work over any DynamicOps format.
     */
    private static <A> Codec<A> of(Function<A, DataResult<JsonElement>> encoder,
                                   Function<JsonElement, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeStart(JsonOps ops, A value) {
                return encoder.apply(value);
            }

            @Override
            public DataResult<A> parse(JsonOps ops, JsonElement input) {
                return decoder.apply(input);
            }
        };
    }
}
