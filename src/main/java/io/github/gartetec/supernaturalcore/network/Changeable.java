package io.github.gartetec.supernaturalcore.network;

/**
 * A value that a hook may replace. The caller applies the new value only when it has changed.
 */
public final class Changeable<T> {

    private T value;
    private boolean changed = false;

    private Changeable(T value) {
        this.value = value;
    }

    public static <T> Changeable<T> of(T value) {
        return new Changeable<>(value);
    }

    public T get() {
        return this.value;
    }

    public void set(T value) {
        this.value = value;
        this.changed = true;
    }

    public boolean hasChanged() {
        return this.changed;
    }

    public boolean isPresent() {
        return this.value != null;
    }
}
