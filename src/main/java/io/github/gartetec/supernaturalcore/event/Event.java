package io.github.gartetec.supernaturalcore.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A simple event: manages a list of listeners and an invoker that dispatches to them.
 *
 * @param <T> the listener/callback type (typically a functional interface)
 */
public class Event<T> {

    private final T invoker;
    private final List<T> handlers = new ArrayList<>();

    protected Event(Function<List<T>, T> invokerFactory) {
        // The invoker is built once and gets the live handlers list, so later register and
        // unregister calls are seen by the same invoker.
        this.invoker = invokerFactory.apply(handlers);
    }

    public void register(T handler) {
        // Duplicates are allowed: a handler registered twice runs twice, and unregister removes
        // only the first occurrence.
        handlers.add(handler);
    }

    public void unregister(T handler) {
        handlers.remove(handler);
    }

    public boolean isRegistered(T handler) {
        return handlers.contains(handler);
    }

    /**
     * The invoker that dispatches to all registered listeners.
     */
    public T invoker() {
        return invoker;
    }
}
