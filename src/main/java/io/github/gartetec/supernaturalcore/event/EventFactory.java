package io.github.gartetec.supernaturalcore.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Factory for creating {@link Event} instances with custom invoker logic.
 */
public final class EventFactory {

    private EventFactory() {
    }

    /**
     * Creates a simple loop event where all listeners are called in order.
     * The returned runnable iterates a copy of the handlers list so listeners can
     * safely remove themselves.
     */
    public static Event<Runnable> createLoop() {
        return new Event<>(handlers -> () -> {
            // Iterating a copy lets a handler register or unregister during dispatch without a
            // ConcurrentModificationException; such changes take effect on the next dispatch.
            for (Runnable handler : new ArrayList<>(handlers)) {
                handler.run();
            }
        });
    }

    /**
     * Creates an event with a custom invoker factory. The factory receives the
     * live handlers list and returns the invoker.
     */
    public static <T> Event<T> createEventResult(Function<List<T>, T> invokerFactory) {
        // The factory gets the live list, so an invoker that loops over it directly must not let
        // handlers change registrations mid-loop.
        return new Event<>(invokerFactory);
    }
}
