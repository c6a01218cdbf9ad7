package io.github.gartetec.supernaturalcore.spell;

import io.github.gartetec.supernaturalcore.event.Event;
import io.github.gartetec.supernaturalcore.event.EventFactory;
import io.github.gartetec.supernaturalcore.event.EventResult;

import java.util.List;

/**
 * Pipeline events. Use these to gate other systems on casting.
 */
public final class SpellEvents {
    private SpellEvents() {}

    /** Fired once the context is built and leveled, before costs are charged. */
    public static final Event<PreCast> PRE_CAST = EventFactory.createEventResult(handlers -> ctx -> {
        EventResult result = EventResult.pass();
        for (PreCast h : handlers) {
            result = h.preCast(ctx);
            // The first handler that returns true or false decides; with no handlers the result is
            // pass.
            if (result.interruptsFurtherEvaluation()) return result;
        }
        return result;
    });

    /** Fired with the outcome once a cast is warded or executed, after cooldown/refund settle. */
    public static final Event<PostCast> POST_CAST = EventFactory.createEventResult(handlers -> (ctx, result) -> {
        // Every handler runs; none can stop the others or change the result.
        for (PostCast h : handlers) h.postCast(ctx, result);
    });

    /** Post-init hooks. */
    public static final Event<Runnable> POST_INIT = EventFactory.createLoop();

    @FunctionalInterface
    public interface PreCast {
        EventResult preCast(SpellCastContext ctx);
    }

    @FunctionalInterface
    public interface PostCast {
        void postCast(SpellCastContext ctx, SpellResult result);
    }
}
