package io.github.gartetec.supernaturalcore.spell.warding;

import io.github.gartetec.supernaturalcore.spell.SpellCategory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * One ward on an entity: its level, an optional specialty category, an optional
 * anti-tag with a weaken amount, and an expiry tick (-1 for permanent).
 */
public record WardEntry(
        String key,
        int level,
        @Nullable SpellCategory specialty,
        @Nullable ResourceLocation antiTag,
        int antiWeaken,
        long expiryTick) {

    /** A ward that never expires. */
    public static WardEntry permanent(String key, int level, @Nullable SpellCategory specialty) {
        return new WardEntry(key, level, specialty, null, 0, -1);
    }

    /** A ward that expires at the given game tick. */
    public static WardEntry timed(String key, int level, @Nullable SpellCategory specialty, long expiryTick) {
        return new WardEntry(key, level, specialty, null, 0, expiryTick);
    }

    /**
     * Copy of this ward that weakens spells carrying the given tag by the given amount.
     */
    public WardEntry against(ResourceLocation tag, int weaken) {
        return new WardEntry(key, level, specialty, tag, weaken, expiryTick);
    }

    /**
     * A negative expiry never runs out. Otherwise the ward counts as expired from the expiry tick
     * itself: with expiryTick 100 it is still live at 99 and expired at 100.
     */
    public boolean isExpired(long gameTime) {
        return expiryTick >= 0 && gameTime >= expiryTick;
    }

    /**
     * Specialty and anti-tag are written only when set. Weaken and expiry are always written.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("key", key);
        tag.putInt("level", level);
        if (specialty != null) tag.putString("specialty", specialty.id());
        if (antiTag != null) tag.putString("anti", antiTag.toString());
        tag.putInt("weaken", antiWeaken);
        tag.putLong("expiry", expiryTick);
        return tag;
    }

    /**
     * Returns null when the key is missing or empty, and callers drop such entries. A missing
     * expiry loads as permanent (-1). A missing level or weaken loads as 0. An anti string that
     * doesn't parse becomes null.
     */
    public static @Nullable WardEntry load(CompoundTag tag) {
        String key = tag.getString("key");
        if (key.isEmpty()) return null;
        return new WardEntry(
                key,
                tag.getInt("level"),
                tag.contains("specialty") ? SpellCategory.byId(tag.getString("specialty")) : null,
                tag.contains("anti") ? ResourceLocation.tryParse(tag.getString("anti")) : null,
                tag.getInt("weaken"),
                tag.contains("expiry") ? tag.getLong("expiry") : -1L);
    }
}
