// Stand-in for NeoForge (net.neoforged.neoforge): events about status effects.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public abstract class MobEffectEvent extends LivingEvent {
    private final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** Asks whether an effect may be applied; a listener may refuse it. */
    public static class Applicable extends MobEffectEvent {
        @Nullable private final Entity source;
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity entity, MobEffectInstance effectInstance, @Nullable Entity source) {
            super(entity, effectInstance);
            this.source = source;
        }

        @Nullable
        public Entity getEffectSource() { return source; }
        /**
         * Gives back DEFAULT as set; there is no getApplicationResult here, which NeoForge uses to
         * turn DEFAULT into the entity's own check.
         */
        public Result getResult() { return result; }
        public void setResult(Result result) { this.result = result; }

        public enum Result {
            APPLY, DEFAULT, DO_NOT_APPLY
        }
    }
}
