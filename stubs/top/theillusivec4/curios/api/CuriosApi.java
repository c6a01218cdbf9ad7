// Replacement for the Curios API (top.theillusivec4.curios.api), written for SupernaturalCore's calls.
package top.theillusivec4.curios.api;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Curios inventories, kept per entity. An entity has one only after {@link #setSlots} gave it at
 * least one slot.
 */
public final class CuriosApi {

    private static final Map<LivingEntity, Handler> HANDLERS = new WeakHashMap<>();

    private CuriosApi() {
    }

    /** The entity's curios inventory, or empty when it has no curios slots. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return Optional.ofNullable(HANDLERS.get(entity));
    }

    /**
     * Gives the entity {@code slots} curios slots: new slots hold {@link ItemStack#EMPTY}, items in
     * kept slots stay; 0 or less removes the inventory.
     */
    public static void setSlots(LivingEntity entity, int slots) {
        if (slots <= 0) {
            HANDLERS.remove(entity);
            return;
        }
        Handler h = HANDLERS.computeIfAbsent(entity, k -> new Handler());
        int old = h.stacks.length;
        h.stacks = Arrays.copyOf(h.stacks, slots);
        Arrays.fill(h.stacks, Math.min(old, slots), slots, ItemStack.EMPTY);
    }

    private static final class Handler implements ICuriosItemHandler, IItemHandlerModifiable {
        ItemStack[] stacks = new ItemStack[0];

        @Override
        public IItemHandlerModifiable getEquippedCurios() {
            return this;
        }

        @Override
        public int getSlots() {
            return stacks.length;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            stacks[slot] = stack;
        }
    }
}
