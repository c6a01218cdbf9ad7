/*
 * Kinds of storage holder; entities are the only kind here.
 */
package io.github.gartetec.supernaturalcore.storage;

public enum StorageType {
    ENTITY
}
