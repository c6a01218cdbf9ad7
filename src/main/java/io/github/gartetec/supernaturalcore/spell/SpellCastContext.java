/*
 * Holds the state of one cast. The spell, caster and arguments are fixed; the target and position
 * may be filled in by target resolution. It also carries a consent flag and the level with its
 * itemized deltas. SpellAPI rebuilds the level through setBaseLevel and then applyDelta; both are
 * package-private, so only this package can change the level. targetPos() resolves a single
 * effective position from whatever is set.
 */
package io.github.gartetec.supernaturalcore.spell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The single context object threaded through the whole pipeline: targeting, level gates, cost
 * payment, execution, ward checks and consent. It carries a mutable level plus itemized
 * {@link SpellLevelModifier.Delta deltas} so every number stays attributable in the debug channel.
 */
public final class SpellCastContext {
    private final Spell spell;
    private final LivingEntity caster;
    private @Nullable LivingEntity target;
    private @Nullable Vec3 targetPos;
    private final List<String> args;
    private boolean consented;

    private int baseLevel;
    private int level;
    private final List<SpellLevelModifier.Delta> deltas = new ArrayList<>();

    /** Free-form per-cast scratch space for spell implementations. */
    private final Map<String, Object> data = new HashMap<>();

    public SpellCastContext(Spell spell, LivingEntity caster, @Nullable LivingEntity target,
                            @Nullable Vec3 targetPos, List<String> args, boolean consented) {
        this.spell = spell;
        this.caster = caster;
        this.target = target;
        this.targetPos = targetPos;
        // A null argument list becomes empty. Otherwise List.copyOf makes an unmodifiable copy,
        // which throws NullPointerException if any element is null.
        this.args = args == null ? List.of() : List.copyOf(args);
        this.consented = consented;
    }

    public Spell spell() { return spell; }
    public LivingEntity caster() { return caster; }
    public @Nullable ServerPlayer casterPlayer() { return caster instanceof ServerPlayer sp ? sp : null; }
    /**
     * This cast holds only for server-side casters, which the cast pipeline requires.
     */
    public ServerLevel level() { return (ServerLevel) caster.level(); }

    public @Nullable LivingEntity target() { return target; }
    public void setTarget(@Nullable LivingEntity target) { this.target = target; }

    /** Effective position of the spell: explicit position, else target's, else caster's. */
    public Vec3 targetPos() {
        if (targetPos != null) return targetPos;
        if (target != null) return target.position();
        return caster.position();
    }
    public void setTargetPos(@Nullable Vec3 pos) { this.targetPos = pos; }
    public boolean hasExplicitPos() { return targetPos != null; }

    public List<String> args() { return args; }
    /**
     * With one argument, arg(0, fallback) returns it and arg(1, fallback) returns the fallback.
     */
    public String arg(int index, String fallback) { return index < args.size() ? args.get(index) : fallback; }

    /**
     * The ward gate in SpellAPI skips this context when it is a self-cast, meaning no target or
     * the caster itself.
     */
    public boolean isSelfCast() { return target == null || target == caster; }

    public boolean isConsented() { return consented; }
    public void setConsented(boolean consented) { this.consented = consented; }

    public int baseLevel() { return baseLevel; }
    public int spellLevel() { return level; }

    /**
     * Clearing the deltas is what lets computeLevel run again after consent without counting
     * modifiers twice.
     */
    void setBaseLevel(int base) {
        this.baseLevel = base;
        this.level = base;
        this.deltas.clear();
    }

    void applyDelta(SpellLevelModifier.Delta delta) {
        // Zero deltas are dropped so the itemized list holds only real changes.
        if (delta == null || delta.amount() == 0) return;
        deltas.add(delta);
        level += delta.amount();
    }

    /**
     * This is the live list, so it changes with any later recomputation.
     */
    public List<SpellLevelModifier.Delta> deltas() { return deltas; }

    /** Sum of deltas attributed to a given tag. */
    public int bonusFromTag(ResourceLocation tag) {
        int sum = 0;
        for (SpellLevelModifier.Delta d : deltas) {
            // tag.equals(null) is false, so untagged deltas never count. Deltas of +2 and +1 with
            // the tag plus an untagged -1 sum to 3.
            if (tag.equals(d.attributedTag())) sum += d.amount();
        }
        return sum;
    }

    public Map<String, Object> data() { return data; }

    public void message(Component component) { caster.sendSystemMessage(component); }
    public void message(String text) { caster.sendSystemMessage(Component.literal(text)); }
}
