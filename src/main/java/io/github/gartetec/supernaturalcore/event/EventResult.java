/*
 * Immutable three-state answer from event listeners: pass (no answer) or an interrupting true or
 * false. The three shared constants are the only instances, reached through the factory methods.
 * For pass, isTrue and isFalse both return false. A chain such as a.or(b).or(c) yields the first
 * result that interrupts, or the last one if none does.
 */
package io.github.gartetec.supernaturalcore.event;

/**
 * Simple result type for events where listeners can short-circuit.
 */
public final class EventResult {

    /**
     * PASS carries value false, but because present is false, neither isTrue nor isFalse reports
     * it as an answer.
     */
    private static final EventResult PASS = new EventResult(false, false, false);
    private static final EventResult INTERRUPT_TRUE = new EventResult(true, true, true);
    private static final EventResult INTERRUPT_FALSE = new EventResult(true, false, true);

    private final boolean interrupt;
    private final boolean value;
    private final boolean present;

    private EventResult(boolean interrupt, boolean value, boolean present) {
        this.interrupt = interrupt;
        this.value = value;
        this.present = present;
    }

    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interruptTrue() {
        return INTERRUPT_TRUE;
    }

    public static EventResult interruptFalse() {
        return INTERRUPT_FALSE;
    }

    /** Whether this result should stop further listener evaluation. */
    public boolean interruptsFurtherEvaluation() {
        return interrupt;
    }

    public boolean isEmpty() {
        return !present;
    }

    public boolean isPresent() {
        return present;
    }

    public boolean value() {
        return value;
    }

    public boolean isTrue() {
        return present && value;
    }

    public boolean isFalse() {
        return present && !value;
    }

    /**
     * Returns this result if it interrupts, otherwise the other result.
     */
    public EventResult or(EventResult other) {
        // Example: pass().or(interruptFalse()) gives interruptFalse, while
        // interruptTrue().or(interruptFalse()) keeps interruptTrue.
        return interrupt ? this : other;
    }
}
