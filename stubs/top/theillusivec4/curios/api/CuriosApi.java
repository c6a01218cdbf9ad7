// Replacement for the Curios API (top.theillusivec4.curios.api), written for SupernaturalCore's calls.
package top.theillusivec4.curios.api;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Curios inventories, kept per entity instance (weakly, by identity). An entity has one only after
 * {@link #setSlots} gave it at least one slot.
 */
public final class CuriosApi {

    private static final Map<Key, Handler> HANDLERS = new HashMap<>();
    private static final ReferenceQueue<LivingEntity> GONE = new ReferenceQueue<>();

    private CuriosApi() {
    }

    /** The entity's curios inventory, or empty when it has no curios slots. */
    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        purge();
        return Optional.ofNullable(HANDLERS.get(new Key(entity, null)));
    }

    /**
     * Gives the entity {@code slots} curios slots: new slots hold {@link ItemStack#EMPTY}, items in
     * kept slots stay, items past the new size are dropped; 0 or less removes the inventory.
     */
    public static synchronized void setSlots(LivingEntity entity, int slots) {
        purge();
        Key key = new Key(entity, GONE);
        if (slots <= 0) {
            HANDLERS.remove(key);
            return;
        }
        Handler h = HANDLERS.computeIfAbsent(key, k -> new Handler());
        int old = h.stacks.length;
        h.stacks = Arrays.copyOf(h.stacks, slots);
        Arrays.fill(h.stacks, Math.min(old, slots), slots, ItemStack.EMPTY);
    }

    private static void purge() {
        for (Object ref; (ref = GONE.poll()) != null; ) HANDLERS.remove(ref);
    }

    /** Weak reference compared by the identity of its entity. */
    private static final class Key extends WeakReference<LivingEntity> {
        private final int hash;

        Key(LivingEntity entity, ReferenceQueue<LivingEntity> queue) {
            super(entity, queue);
            hash = System.identityHashCode(entity);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            Object e = get();
            return o instanceof Key k && e != null && k.get() == e;
        }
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
            stacks[slot] = stack == null ? ItemStack.EMPTY : stack;
        }
    }
}
