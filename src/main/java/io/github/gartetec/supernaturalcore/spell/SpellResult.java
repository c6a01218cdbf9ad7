package io.github.gartetec.supernaturalcore.spell;

/** The outcome of a single cast attempt. WARDED means a ward intercepted it (costs already paid). */
public enum SpellResult {
    SUCCESS,
    /** Consent prompt was sent to the target; the cast resumes later. */
    PENDING_CONSENT,
    WARDED,
    DENIED,
    FAILED;

    /**
     * PENDING_CONSENT, WARDED and DENIED all count as not succeeded, so none of them starts a
     * cooldown.
     */
    public boolean succeeded() {
        return this == SUCCESS;
    }
}
