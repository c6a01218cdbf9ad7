package io.github.gartetec.supernaturalcore.spell.warding;

import io.github.gartetec.supernaturalcore.debug.SupernaturalDebug;
import io.github.gartetec.supernaturalcore.spell.Spell;
import io.github.gartetec.supernaturalcore.spell.SpellCastContext;
import io.github.gartetec.supernaturalcore.spell.SpellCategory;
import io.github.gartetec.supernaturalcore.storage.api.StorageAccess;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The Warding mechanic: adding, removing and expiring wards on entities, and
 * checking spell casts against them.
 */
public final class WardingAPI {

    /**
     * Added to a ward's level when its specialty equals the spell's category.
     */
    public static final int SPECIALTY_BONUS = 2;

    private WardingAPI() {}

    /** Result of checking a spell against a target's wards, with the blocking ward if any. */
    public record WardCheck(boolean blocked, int wardLevel, int adjustedSpellLevel, @Nullable WardEntry entry) {
        /** Not blocked, no ward involved. */
        public static final WardCheck NONE = new WardCheck(false, 0, 0, null);
    }

    /** The target's ward storage, or null if it can't hold wards. */
    public static @Nullable WardStorage getWards(LivingEntity entity) {
        return StorageAccess.getStorage(entity, WardStorage.getKey());
    }

    public static void addWard(LivingEntity entity, WardEntry entry) {
        WardStorage storage = getWards(entity);
        if (storage != null) storage.put(entry);
    }

    public static boolean removeWard(LivingEntity entity, String key) {
        WardStorage storage = getWards(entity);
        return storage != null && storage.remove(key);
    }

    public static boolean hasWard(LivingEntity entity, String key) {
        WardStorage storage = getWards(entity);
        return storage != null && storage.get(key) != null;
    }

    /** The strongest level the entity is warded at (0 if unwarded). */
    public static int getHighestWardLevel(LivingEntity entity) {
        WardStorage storage = getWards(entity);
        if (storage == null) {
            return 0;
        }
        int max = 0;
        long now = entity.level().getGameTime();
        for (WardEntry w : storage.getWards()) {
            // Expired wards are skipped, as check does.
            if (!w.isExpired(now)) max = Math.max(max, w.level());
        }

        return max;
    }

    /**
     * Resolve a cast against the target's wards. Among the wards that block,
     * the one with the highest effective level is returned.
     */
    public static WardCheck check(@Nullable LivingEntity target, SpellCastContext ctx) {
        Spell spell = ctx.spell();
        // Unwardable spells, missing targets and self-casts always pass.
        if (!spell.getAlignment().canBeWarded()
                || target == null
                || target == ctx.caster()) return WardCheck.NONE;
        // No wards, nothing blocks.
        WardStorage storage = getWards(target);
        if (storage == null || storage.getWards().isEmpty()) return WardCheck.NONE;

        long now = target.level().getGameTime();
        WardCheck best = WardCheck.NONE;
        for (WardEntry ward : storage.getWards()) {
            // Expired wards are ignored even before tick removes them, so a check never depends on
            // when tick last ran.
            if (ward.isExpired(now)) continue; // skip expired wards

            int wardLevel = ward.level();
            // A ward specialised in the spell's category is stronger.
            if (ward.specialty() != null && ward.specialty() == spell.getCategory()) {
                wardLevel += SPECIALTY_BONUS;
            }

            // An anti-tag ward weakens spells carrying that tag.
            int spellLevel = ctx.spellLevel();
            if (ward.antiTag() != null && spell.hasTag(ward.antiTag())) {
                // Each ward adjusts the spell level from the original ctx.spellLevel(), so
                // anti-tag weakening from different wards never stacks.
                spellLevel -= ctx.bonusFromTag(ward.antiTag());
                spellLevel -= ward.antiWeaken();
            }

            boolean blocked = wardLevel >= spellLevel;
            SupernaturalDebug.log(
                    SupernaturalDebug.WARDING,
                    "ward {} on {} (lvl {} vs spell {} adjusted {}) blocked={}",
                    ward.key(),
                    target.getName().getString(),
                    wardLevel,
                    ctx.spellLevel(),
                    spellLevel,
                    blocked);

            // Strict > keeps the first of equally strong blocking wards. Map iteration order
            // decides which one that is.
            if (blocked && (!best.blocked() || wardLevel > best.wardLevel())) {
                best = new WardCheck(true, wardLevel, spellLevel, ward);
            }
        }
        return best;
    }

    public static void ward(LivingEntity entity, String key, int level) {
        addWard(entity, WardEntry.permanent(key, level, null));
    }

    public static void ward(LivingEntity entity, String key, int level, SpellCategory specialty) {
        addWard(entity, WardEntry.permanent(key, level, specialty));
    }

    // durationTicks <= 0 makes the ward permanent.
    public static void wardAgainst(
            LivingEntity entity,
            String key,
            int level,
            @Nullable SpellCategory specialty,
            ResourceLocation antiTag,
            int weaken,
            long durationTicks) {
        // Example: at game time 1000 with a duration of 200, the expiry is 1200 and the ward is
        // gone from tick 1200.
        long expiry = durationTicks <= 0 ? -1 : entity.level().getGameTime() + durationTicks;
        addWard(entity, new WardEntry(key, level, specialty, antiTag, weaken, expiry));
    }

    /** Expire timed wards. */
    public static void tick(LivingEntity entity) {
        WardStorage storage = getWards(entity);
        if (storage != null) storage.expire(entity.level().getGameTime());
    }
}
