/*
 * Charges a spell in matching inventory items, for server-side players only; creative players and
 * non-positive counts pay nothing. Payment removes items in slot order, main list first, and
 * records the removed stacks under the caster's UUID, and refund returns that recorded list once.
 * The record lives in this instance, so pay and refund must run on the same ItemCost object.
 */
package io.github.gartetec.supernaturalcore.spell.cost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/**
 * Pays with inventory items. Consumption tracks the actual stacks taken per caster
 * ({@link #taken}), so a refund returns exactly what was pulled.
 *
 * <p>A constructor-injected {@link Ingredient} (single item or a tag) and count
 * make this flexible without subclassing.
 */
public final class ItemCost implements SpellCost {

    private final Ingredient ingredient;
    private final int count;
    private final String label;
    /** Per-caster (UUID) stacks we removed during {@link #pay}, for {@link #refund}. */
    private final Map<UUID, List<ItemStack>> taken = new HashMap<>();

    public ItemCost(Ingredient ingredient, int count, String label) {
        this.ingredient = ingredient;
        this.count = count;
        this.label = label;
    }

    /** A single item, by {@link ItemLike} (Item or Block). */
    public static ItemCost of(ItemLike item, int count) {
        // The label is the item's display name, read from a fresh one-item stack.
        return new ItemCost(Ingredient.of(item), count, new ItemStack(item).getHoverName().getString());
    }

    /** An item selected by tag. */
    public static ItemCost ofTag(TagKey<Item> tag, int count, String label) {
        return new ItemCost(Ingredient.of(tag), count, label);
    }

    public Ingredient ingredient() { return ingredient; }
    public int count() { return count; }

    @Override public boolean canPay(LivingEntity entity) {
        // Only ServerPlayer casters are charged; any other entity passes.
        if (!(entity instanceof ServerPlayer caster)) return true;  // non-players: free
        if (count <= 0 || caster.getAbilities().instabuild) return true;
        int have = 0;
        for (ItemStack stack : caster.getInventory().items) {
            if (!stack.isEmpty() && ingredient.test(stack)) have += stack.getCount();
        }
        ItemStack off = caster.getOffhandItem();
        if (!off.isEmpty() && ingredient.test(off)) have += off.getCount();
        // Matches are summed across stacks, so count 5 passes with 3 in a main slot and 2 in the
        // offhand.
        return have >= count;
    }

    @Override public void pay(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer caster)) return;
        List<ItemStack> mine = new ArrayList<>();
        // The entry is replaced before the early return, so after a free creative cast a refund
        // returns nothing instead of an older cast's stacks; any earlier unrefunded record is
        // overwritten.
        taken.put(caster.getUUID(), mine);
        if (count <= 0 || caster.getAbilities().instabuild) return;

        int remaining = count;
        Inventory inv = caster.getInventory();
        for (int i = 0; i < inv.items.size() && remaining > 0; i++) {
            ItemStack stack = inv.items.get(i);
            if (stack.isEmpty() || !ingredient.test(stack)) continue;
            int take = Math.min(remaining, stack.getCount());
            // split shrinks the slot's stack in place and returns the removed part: count 5
            // against 3 items in slot 0 and 10 in slot 4 takes 3, then 2, leaving 8 in slot 4.
            ItemStack split = stack.split(take);
            mine.add(split);
            remaining -= take;
        }
        if (remaining > 0) {
            ItemStack off = inv.offhand.get(0);
            if (!off.isEmpty() && ingredient.test(off)) {
                int take = Math.min(remaining, off.getCount());
                mine.add(off.split(take));
                remaining -= take;
            }
        }
    }

    @Override public void refund(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer caster)) return;
        // Removing the record makes each payment refundable once; a second refund, or a refund
        // with no prior payment, finds null and does nothing.
        List<ItemStack> mine = taken.remove(caster.getUUID());
        if (mine == null) return;
        for (ItemStack stack : mine) {
            // Whatever the inventory cannot hold is dropped at the player rather than discarded.
            if (!caster.getInventory().add(stack)) caster.drop(stack, false);
        }
    }

    @Override public Component describe() {
        return Component.literal(count + "x " + label);
    }
}
