/*
 * Typed handle pairing a storage's registered id with its class.
 */
package io.github.gartetec.supernaturalcore.storage;

import net.minecraft.resources.ResourceLocation;

public record StorageKey<T extends Storage>(ResourceLocation id, Class<T> type) {
}
