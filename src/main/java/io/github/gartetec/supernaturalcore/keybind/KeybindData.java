/*
 * Holds an entity's ability bindings: nine presets of three slots each, one active preset index,
 * and a mode index per ability. Preset indices wrap with floorMod, but slot indices are not
 * checked, so a slot must be 0 to 2. toNBT and fromNBT convert the whole state to and from a
 * compound tag.
 */
package io.github.gartetec.supernaturalcore.keybind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class KeybindData {
    public static final int SLOT_COUNT = 3;
    public static final int MAX_PRESETS = 9;

    public static class Preset {
        private final ResourceLocation[] slots = new ResourceLocation[SLOT_COUNT];

        @Nullable public ResourceLocation get(int slot) { return slots[slot]; }
        public void set(int slot, @Nullable ResourceLocation ability) { slots[slot] = ability; }
    }

    /**
     * fromNBT assigns this without wrapping, but reads go through getPreset, which wraps it, so a
     * stored 12 selects preset 3.
     */
    private int activePreset = 0;
    private final List<Preset> presets = new ArrayList<>();
    /** mode index per ability: 0 = mode1, 1 = mode2, etc. */
    private final Map<ResourceLocation, Integer> modes = new HashMap<>();

    public KeybindData() {
        for (int i = 0; i < MAX_PRESETS; i++) presets.add(new Preset());
    }

    public int getActivePreset() { return activePreset; }
    /**
     * floorMod keeps the result in 0..8: -1 becomes 8, 9 becomes 0 and 10 becomes 1.
     */
    public void setActivePreset(int preset) { this.activePreset = Math.floorMod(preset, MAX_PRESETS); }

    public Preset getPreset(int preset) { return presets.get(Math.floorMod(preset, MAX_PRESETS)); }
    public List<Preset> getPresets() { return presets; }

    @Nullable
    public ResourceLocation getSlotAbility(int slot) { return getPreset(activePreset).get(slot); }
    public void setSlotAbility(int slot, @Nullable ResourceLocation ability) { getPreset(activePreset).set(slot, ability); }

    /** Binds an ability to the first empty slot in the active preset. Returns false if all slots filled. */
    public boolean autoBind(ResourceLocation ability) {
        Preset p = getPreset(activePreset);
        for (int s = 0; s < SLOT_COUNT; s++) {
            if (p.get(s) == null) { p.set(s, ability); return true; }
        }
        return false;
    }

    public int getMode(ResourceLocation ability) { return modes.getOrDefault(ability, 0); }
    public void setMode(ResourceLocation ability, int mode) { modes.put(ability, mode); }

    public int cycleMode(ResourceLocation ability, int maxModes) {
        // Wraps back to 0 after the last mode: current 1 with maxModes 2 gives 0. A maxModes of 0
        // or less counts as 1, so the result is then always 0.
        int next = (getMode(ability) + 1) % Math.max(1, maxModes);
        setMode(ability, next);
        return next;
    }

    // --- NBT ---

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("active_preset", activePreset);

        ListTag presetsTag = new ListTag();
        for (Preset preset : presets) {
            CompoundTag p = new CompoundTag();
            for (int s = 0; s < SLOT_COUNT; s++) {
                ResourceLocation id = preset.get(s);
                // Empty slots are left out, so the contains check in fromNBT turns them back into
                // null.
                if (id != null) p.putString("slot_" + s, id.toString());
            }
            presetsTag.add(p);
        }
        tag.put("presets", presetsTag);

        ListTag modesTag = new ListTag();
        modes.forEach((id, mode) -> {
            CompoundTag m = new CompoundTag();
            m.putString("id", id.toString());
            m.putInt("mode", mode);
            modesTag.add(m);
        });
        tag.put("modes", modesTag);
        return tag;
    }

    public void fromNBT(CompoundTag tag) {
        activePreset = tag.getInt("active_preset");

        // Only compound entries are read; entries of other types are skipped.
        ListTag presetsTag = tag.getList("presets", Tag.TAG_COMPOUND);
        // Stops at the shorter of the two lists, so presets past the end of the saved list keep
        // their current bindings.
        for (int i = 0; i < presets.size() && i < presetsTag.size(); i++) {
            CompoundTag p = presetsTag.getCompound(i);
            Preset preset = presets.get(i);
            for (int s = 0; s < SLOT_COUNT; s++) {
                // tryParse gives null for a malformed id, so a bad string loads as an empty slot.
                preset.set(s, p.contains("slot_" + s)
                    ? ResourceLocation.tryParse(p.getString("slot_" + s)) : null);
            }
        }

        // Cleared first so that the saved modes replace the current ones instead of merging with
        // them.
        modes.clear();
        ListTag modesTag = tag.getList("modes", Tag.TAG_COMPOUND);
        modesTag.forEach(t -> {
            CompoundTag m = (CompoundTag) t;
            modes.put(ResourceLocation.tryParse(m.getString("id")), m.getInt("mode"));
        });
    }
}
