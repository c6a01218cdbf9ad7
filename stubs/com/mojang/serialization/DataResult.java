// Replacement for DataFixerUpper (com.mojang.serialization), written for SupernaturalCore's calls; not Mojang's code.
package com.mojang.serialization;

import java.util.Optional;

/** Either a value or an error message. */
public final class DataResult<R> {
    private final R value;
    private final String message;

    private DataResult(R value, String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    /**
     * Unlike DFU, whose error takes a message supplier and can keep a partial result, this stub
     * stores text only.
     */
    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message == null ? "Unknown error" : message);
    }

    public Optional<R> result() {
        return message == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<String> error() {
        return Optional.ofNullable(message);
    }

    public R getOrThrow() {
        if (message != null) throw new IllegalStateException(message);
        return value;
    }
}
