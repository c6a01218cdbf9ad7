/*
 * Exposes static entry points for spells: registry lookups, per-entity spell storage (know, learn,
 * forget), the shared level-modifier pipeline, and the server-side cast pipeline. A cast runs
 * through cast(), which checks knowledge and cooldown, resolves a target, computes the level,
 * consults the veto hook and pre-cast event, then charges every cost. It then either calls
 * finishCast right away or, when a consent-requiring spell hits another player, hands the context
 * and paid costs to ConsentManager, which later re-enters through resumeAfterConsent. The
 * SpellCastContext carries state between these steps. MODIFIERS is one list shared by every cast.
 */
package io.github.gartetec.supernaturalcore.spell;

import io.github.gartetec.supernaturalcore.SupernaturalCore;
import io.github.gartetec.supernaturalcore.debug.SupernaturalDebug;
import io.github.gartetec.supernaturalcore.event.EventResult;
import io.github.gartetec.supernaturalcore.network.C2SCastSpellPayload;
import io.github.gartetec.supernaturalcore.network.ClientNetwork;
import io.github.gartetec.supernaturalcore.registry.SupernaturalRegistry;
import io.github.gartetec.supernaturalcore.spell.cost.SpellCost;
import io.github.gartetec.supernaturalcore.spell.impl.SpellRegistry;
import io.github.gartetec.supernaturalcore.spell.impl.SpellStorage;
import io.github.gartetec.supernaturalcore.spell.warding.WardingAPI;
import io.github.gartetec.supernaturalcore.storage.api.StorageAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * <b>Everything spells</b> — registry access, storage lookups, the level pipeline, and the full
 * cast pipeline.
 */
public final class SpellAPI {
    private SpellAPI() {}

    /**
     * Shared by every cast and applied in registration order. The copy-on-write list lets a
     * modifier be registered while computeLevel is iterating without a
     * ConcurrentModificationException.
     */
    private static final List<SpellLevelModifier> MODIFIERS = new CopyOnWriteArrayList<>();

    // ---- Registry / storage ----

    public static SupernaturalRegistry<Spell> getSpellRegistry() { return SpellRegistry.SPELLS; }

    public static @Nullable Spell getSpell(ResourceLocation id) {
        // A null id short-circuits to null instead of reaching the registry.
        return id == null ? null : getSpellRegistry().get(id);
    }

    public static @Nullable SpellStorage getSpellsFrom(LivingEntity entity) {
        // Null means the entity has no spell storage attached; every caller in this class treats
        // that as knowing no spells.
        return StorageAccess.getStorage(entity, SpellStorage.getKey());
    }

    public static boolean knows(LivingEntity entity, Spell spell) {
        SpellStorage storage = getSpellsFrom(entity);
        return storage != null && storage.knows(spell);
    }

    /**
     * Without storage this returns false and nothing is learned; otherwise the storage's own
     * answer is passed through. forget below follows the same rule.
     */
    public static boolean learn(LivingEntity entity, Spell spell) {
        SpellStorage storage = getSpellsFrom(entity);
        return storage != null && storage.learn(spell);
    }

    public static boolean forget(LivingEntity entity, Spell spell) {
        SpellStorage storage = getSpellsFrom(entity);
        return storage != null && storage.forget(spell);
    }

    // ---- Level pipeline ----

    public static void registerLevelModifier(SpellLevelModifier modifier) {
        MODIFIERS.add(modifier);
    }

    /**
     * Recomputes base level + every modifier into the context. Called once during cast and again
     * (server side) the moment a consented cast resumes.
     */
    public static int computeLevel(SpellCastContext ctx) {
        // setBaseLevel also clears earlier deltas and resets the level to the base, so a second
        // call (cast, then resume) recomputes from scratch instead of stacking modifiers twice.
        ctx.setBaseLevel(ctx.spell().getBaseLevel(ctx));
        for (SpellLevelModifier m : MODIFIERS) {
            SpellLevelModifier.Delta delta = m.modify(ctx.spell(), ctx);
            // Zero or null deltas are skipped so they never show up in the itemized list. Example:
            // base 3 with modifiers +2 and -1 gives level 4 and two recorded deltas.
            if (delta != null && delta.amount() != 0) {
                ctx.applyDelta(delta);
            }
        }
        return ctx.spellLevel();
    }

    // ---- Casting ----

    /** Self / no target / auto-resolved target. Returns immediately. */
    public static SpellResult cast(LivingEntity caster, Spell spell) {
        return cast(caster, spell, null, null, List.of());
    }

    public static SpellResult cast(LivingEntity caster, Spell spell, @Nullable LivingEntity target) {
        return cast(caster, spell, target, null, List.of());
    }

    /**
     * The full pipeline. May return {@link SpellResult#PENDING_CONSENT}, in which case the cast
     * finishes later via {@link #resumeAfterConsent}.
     */
    public static SpellResult cast(LivingEntity caster, Spell spell, @Nullable LivingEntity target,
                                   @Nullable Vec3 pos, List<String> args) {
        if (caster == null || spell == null) return SpellResult.FAILED;
        // The pipeline only runs on the server; ctx.level() and speak both cast the caster's level
        // to ServerLevel.
        if (caster.level().isClientSide()) return SpellResult.FAILED;

        SpellStorage storage = getSpellsFrom(caster);
        if (storage == null) return SpellResult.FAILED;

        // 1. Known?
        if (!storage.knows(spell) && !caster.hasPermissions(2)) {
            fail(caster, Component.translatable("supernaturalcore.spell.unknown", spell.getName()));
            return SpellResult.FAILED;
        }
        // 1b. The spell's alternate use takes over the attempt.
        if (spell.alternateUse(caster)) return SpellResult.FAILED;
        // 2. Cooldown?
        if (storage.isOnCooldown(spell)) {
            // Cooldown is kept in ticks and divided by 20 to show seconds with one decimal, so 70
            // ticks reads "3.5".
            fail(caster, Component.translatable("supernaturalcore.spell.cooldown", spell.getName(),
                    String.format("%.1f", storage.getCooldown(spell) / 20.0)));
            return SpellResult.FAILED;
        }

        // A fresh cast always starts unconsented; only the consent gate below checks this flag.
        SpellCastContext ctx = new SpellCastContext(spell, caster, target, pos, args, false);

        // 3. Target resolution.
        if (!resolveTarget(ctx)) {
            fail(caster, Component.translatable("supernaturalcore.spell.no_target", spell.getName()));
            return SpellResult.FAILED;
        }

        // 4. Level with every modifier applied.
        computeLevel(ctx);

        // 5. Veto hook.
        Component veto = spell.canCast(ctx);
        if (veto != null) {
            fail(caster, veto);
            return SpellResult.FAILED;
        }

        // 6. Pre-cast event.
        EventResult pre = SpellEvents.PRE_CAST.invoker().preCast(ctx);
        // Only an explicit false stops the cast; a pass or true result continues to cost payment.
        if (pre.isFalse()) return SpellResult.FAILED;

        // 7. Charge the costs.
        List<SpellCost> costs = spell.getCosts(ctx);
        // Every cost is checked before any is paid, so a failure here leaves the caster uncharged.
        for (SpellCost cost : costs) {
            if (!cost.canPay(caster)) {
                fail(caster, Component.translatable("supernaturalcore.spell.cannot_pay",
                        spell.getName(), cost.describe()));
                return SpellResult.FAILED;
            }
        }
        // Payment order is recorded so refundAll can undo the costs in reverse.
        List<SpellCost> paid = new ArrayList<>();
        for (SpellCost cost : costs) {
            cost.pay(caster);
            paid.add(cost);
        }

        // 8. Admin-grade log line — full level attribution.
        SupernaturalDebug.log(SupernaturalDebug.SPELL,
                "{} casts {} lvl {} (base {}, deltas {}) on {}",
                caster.getName().getString(), spell.getRegistryName(),
                ctx.spellLevel(), ctx.baseLevel(), ctx.deltas(),
                ctx.target() == null ? "-" : ctx.target().getName().getString());

        // 9. Consent gate — neutral spells cast by players on players other than the caster.
        if (spell.getAlignment().needsConsent()
                && ctx.casterPlayer() != null
                && ctx.target() instanceof ServerPlayer victim
                && victim != caster
                && !ctx.isConsented()) {
            ConsentManager.prompt(ctx, paid);
            return SpellResult.PENDING_CONSENT;
        }

        return finishCast(ctx, paid);
    }

    /** Called by {@link ConsentManager} to finish a cast that was waiting for consent. */
    static void resumeAfterConsent(ConsentManager.Pending pending) {
        SpellCastContext ctx = pending.ctx();
        computeLevel(ctx); // level is recomputed against the current context state
        // The outcome is discarded here, but finishCast still settles the cooldown or refund and
        // fires POST_CAST.
        finishCast(ctx, pending.paidCosts());
    }

    /** Ward check → incantation → execute → cooldown/refund → post-cast. */
    private static SpellResult finishCast(SpellCastContext ctx, List<SpellCost> paid) {
        LivingEntity caster = ctx.caster();
        Spell spell = ctx.spell();

        // Warding gate — a ward on the target can stop it; costs stay paid.
        if (!ctx.isSelfCast() && ctx.target() != null) {
            WardingAPI.WardCheck check = WardingAPI.check(ctx.target(), ctx);
            // A warded cast sets no cooldown and refunds nothing, yet still fires POST_CAST.
            if (check.blocked()) {
                spell.onWarded(ctx, check.wardLevel());
                SpellEvents.POST_CAST.invoker().postCast(ctx, SpellResult.WARDED);
                return SpellResult.WARDED;
            }
        }

        // Incantation — intent is broadcast before the effect lands.
        if (spell.speaksIncantation()) speak(caster, spell);

        SpellResult result;
        try {
            // An exception from the spell is turned into FAILED, so the costs are refunded and
            // POST_CAST still fires.
            result = spell.cast(ctx);
        } catch (Exception e) {
            SupernaturalCore.LOG.error("Spell {} threw during cast", spell.getRegistryName(), e);
            result = SpellResult.FAILED;
        }
        if (result == null) result = SpellResult.FAILED;

        // A cooldown is set only on SUCCESS and a refund happens only on FAILED. Any other result,
        // such as DENIED, keeps the costs without starting a cooldown.
        if (result.succeeded()) {
            SpellStorage storage = getSpellsFrom(caster);
            if (storage != null) storage.setCooldown(spell, spell.getCooldownTicks(ctx));
        } else if (result == SpellResult.FAILED) {
            refundAll(caster, paid);
        }

        SpellEvents.POST_CAST.invoker().postCast(ctx, result);
        return result;
    }

    // ---- Helpers ----

    static void refundAll(LivingEntity caster, List<SpellCost> paid) {
        // Refunds run in reverse payment order. A failing refund is logged and the loop goes on,
        // so the remaining costs are still returned.
        for (int i = paid.size() - 1; i >= 0; i--) {
            try { paid.get(i).refund(caster); } catch (Exception e) {
                SupernaturalCore.LOG.warn("Failed to refund spell cost", e);
            }
        }
    }

    private static void speak(LivingEntity caster, Spell spell) {
        Component line = Component.translatable(spell.getIncantationKey());
        // The line reads like chat, "<Name> incantation", with the incantation in italic light
        // purple.
        Component msg = Component.literal("<").append(caster.getDisplayName()).append("> ")
                .append(line.copy().withStyle(ChatFormatting.ITALIC, ChatFormatting.LIGHT_PURPLE));
        // Only players in the caster's own level are reached. The squared distance 64*64 = 4096
        // limits delivery to within 64 blocks.
        for (ServerPlayer p : ((ServerLevel) caster.level()).players()) {
            if (p.distanceToSqr(caster) < 64 * 64) p.sendSystemMessage(msg);
        }
    }

    private static void fail(LivingEntity caster, Component message) {
        // The message is copied before styling so the caller's component is not turned red.
        caster.sendSystemMessage(message.copy().withStyle(ChatFormatting.RED));
    }

    /** @return false if the spell requires a target that could not be resolved. */
    private static boolean resolveTarget(SpellCastContext ctx) {
        Spell spell = ctx.spell();
        LivingEntity caster = ctx.caster();
        // A target supplied by the caller bypasses the spell's targeting mode.
        if (ctx.target() != null) return true;
        switch (spell.getTargeting()) {
            case NONE:
                return true;
            case SELF:
                ctx.setTarget(caster);
                return true;
            case LOOK_ENTITY: {
                LivingEntity looked = findLookTarget(caster, spell.getRange());
                // The target is set even when the ray finds nothing, leaving it null for a failed
                // lookup.
                ctx.setTarget(looked);
                return looked != null;
            }
            case LOOK_ENTITY_OR_SELF: {
                LivingEntity looked = findLookTarget(caster, spell.getRange());
                ctx.setTarget(looked != null ? looked : caster);
                return true;
            }
            case NAMED_PLAYER: {
                // The first argument is read as the player name. A cast with no arguments fails
                // targeting.
                String name = ctx.arg(0, null);
                if (name == null) return false;
                ServerPlayer named = caster.level().getServer() == null ? null
                        : caster.level().getServer().getPlayerList().getPlayerByName(name);
                ctx.setTarget(named);
                return named != null;
            }
            case LOOK_POSITION: {
                // An explicit position from the caller wins over the ray trace.
                if (ctx.hasExplicitPos()) return true;
                HitResult hit = caster.pick(spell.getRange(), 1.0f, false);
                // Only a block hit counts; a miss or entity hit fails targeting.
                if (hit.getType() == HitResult.Type.BLOCK) {
                    // The position is the center of the block next to the hit face. Hitting the
                    // top of the block at (0,64,0) gives (0.5,65.5,0.5).
                    ctx.setTargetPos(Vec3.atCenterOf(((BlockHitResult) hit).getBlockPos()
                            .relative(((BlockHitResult) hit).getDirection())));
                    return true;
                }
                return false;
            }
            default:
                return true;
        }
    }

    /** Ray-traces up to {@code range} for an entity at the user's crosshair. */
    public static @Nullable LivingEntity findLookTarget(LivingEntity user, double range) {
        Vec3 start = user.getEyePosition(1.0f);
        Vec3 end = start.add(user.getLookAngle().scale(range));
        AABB box = user.getBoundingBox().inflate(range);
        LivingEntity best = null;
        // Starting at range squared discards any hit point farther than range from the eyes. With
        // range 10, a hit at 4 blocks (16) beats one at 7 blocks (49).
        double bestDist = range * range;
        for (LivingEntity candidate : user.level().getEntitiesOfClass(
                LivingEntity.class, box, e -> e != user && e.isAlive())) {
            // Each candidate box is widened by 0.3 to make aiming easier. clip yields the point
            // where the eye ray enters that box, or empty if the ray misses.
            var hit = candidate.getBoundingBox().inflate(0.3).clip(start, end);
            if (hit.isEmpty()) continue;
            double d = start.distanceToSqr(hit.get());
            if (d < bestDist) {
                bestDist = d;
                best = candidate;
            }
        }
        return best;
    }

    /** Asks the server to cast the given spell (sends a packet). */
    public static void castPacket(ResourceLocation spellId) {
        ClientNetwork.sendToServer(new C2SCastSpellPayload(spellId, -1, ""));
    }
}
