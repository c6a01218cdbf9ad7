/*
 * Stores attachment points for every player and item as saved data in the overworld, so every
 * dimension shares one copy. Points only grow, through addAttachment, which also records the game
 * time of the gain. decay later removes entries whose last gain is older than DECAY_TICKS. Every
 * change calls setDirty so the data is written on the next save; save and load map the nested maps
 * to an NBT list of players, each holding a list of items.
 */
package io.github.gartetec.supernaturalcore.attachment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player per-item attachment points, saved with the overworld.
 *
 * Entries that gain no points for DECAY_TICKS are removed.
 */
public class WorldAttachmentData extends SavedData {

    /**
     * Name of the saved-data entry in the overworld's data storage.
     */
    public static final String KEY = "supernaturalcore_attachment";

    /** Per-player map of itemId → attachment entry. */
    private final Map<UUID, Map<UUID, AttachmentEntry>> byPlayer = new HashMap<>();

    /** Ticks without gain before an entry is removed. */
    public static final long DECAY_TICKS = 288000L;

    /**
     * value is the point total; lastGain is the game time of the most recent addAttachment call.
     */
    private record AttachmentEntry(int value, long lastGain) {}

    // ── getters / setters ──────────────────────────────────────────────────────

    public static WorldAttachmentData get(ServerLevel level) {
        // Always resolves against the overworld, whatever level is passed; the first call either
        // loads the saved entry or creates empty data.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new Factory<>(WorldAttachmentData::new, WorldAttachmentData::load),
                KEY);
    }

    /** Current attachment points for a specific item owned by a specific player. */
    public int getAttachment(UUID player, UUID itemId) {
        Map<UUID, AttachmentEntry> items = byPlayer.get(player);
        if (items == null) return 0;
        AttachmentEntry entry = items.get(itemId);
        return entry == null ? 0 : entry.value;
    }

    /** Add N attachment points to an item. Refreshes the decay timer. */
    public void addAttachment(UUID player, UUID itemId, int amount, long gameTime) {
        Map<UUID, AttachmentEntry> items =
                byPlayer.computeIfAbsent(player, k -> new HashMap<>());
        // For a new item, the default entry starts at 0, so the first gain stores just amount.
        AttachmentEntry entry = items.getOrDefault(itemId, new AttachmentEntry(0, gameTime));
        // Every gain, however small, replaces the timestamp. Example: an entry of 40 gaining 10 at
        // time 5000 becomes 50 with lastGain 5000.
        items.put(itemId, new AttachmentEntry(entry.value + amount, gameTime));
        setDirty();
    }

    /**
     * Removes the player's entries that haven't gained points in DECAY_TICKS.
     */
    public void decay(UUID player, long gameTime) {
        Map<UUID, AttachmentEntry> items = byPlayer.get(player);
        // A player whose entries have all decayed keeps an empty inner map.
        if (items == null) return;

        // The test is strictly greater than: with lastGain 1000, an entry survives at time 289000
        // and is removed at 289001.
        boolean changed = items.entrySet().removeIf(e -> {
            long age = gameTime - e.getValue().lastGain;
            return age > DECAY_TICKS;
        });
        if (changed) setDirty();
    }

    // ── NBT serialization ──────────────────────────────────────────────────────

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag playersTag = new ListTag();
        byPlayer.forEach((player, items) -> {
            CompoundTag pTag = new CompoundTag();
            pTag.putUUID("player", player);
            ListTag itemsTag = new ListTag();
            items.forEach((item, entry) -> {
                CompoundTag iTag = new CompoundTag();
                iTag.putUUID("item", item);
                iTag.putInt("value", entry.value);
                iTag.putLong("last", entry.lastGain);
                itemsTag.add(iTag);
            });
            pTag.put("items", itemsTag);
            playersTag.add(pTag);
        });
        tag.put("players", playersTag);
        return tag;
    }

    public static WorldAttachmentData load(CompoundTag tag, HolderLookup.Provider provider) {
        WorldAttachmentData data = new WorldAttachmentData();
        // If the players key is absent, the list is empty and the loaded data starts with no
        // entries.
        ListTag playersTag = tag.getList("players", Tag.TAG_COMPOUND);
        playersTag.forEach(t -> {
            CompoundTag pTag = (CompoundTag) t;
            UUID player = pTag.getUUID("player");
            Map<UUID, AttachmentEntry> items = new HashMap<>();
            ListTag itemsTag = pTag.getList("items", Tag.TAG_COMPOUND);
            itemsTag.forEach(it -> {
                CompoundTag iTag = (CompoundTag) it;
                // If the same item UUID appears twice for a player, the later entry overwrites the
                // earlier one.
                items.put(iTag.getUUID("item"),
                        new AttachmentEntry(iTag.getInt("value"), iTag.getLong("last")));
            });
            data.byPlayer.put(player, items);
        });
        return data;
    }
}
