package io.github.gartetec.supernaturalcore.attachment;

import java.util.UUID;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;

/**
 * Utility: get/set item ID and query trackable status on any ItemStack.
 *
 * An item is excluded from attachment tracking if:
 *  - It is a bundle (instanceof BundleItem)
 *  - It is a block item for a chest-like block or a shulker box
 */
public final class ItemAttachment {

    private ItemAttachment() {}

    /** Read the item's unique ID from its attachment component. Lazily assigns
     *  one if missing (first call on a new item stack). */
    public static UUID getItemId(ItemStack stack) {
        // EMPTY_UUID marks an item with no id yet, and any other value is returned unchanged.
        ItemAttachmentData data = stack.getOrDefault(
                SupernaturalComponents.ITEM_ATTACHMENT, ItemAttachmentData.EMPTY);
        if (!ItemAttachmentData.EMPTY_UUID.equals(data.itemId())) {
            return data.itemId();
        }
        // Lazily assign a new UUID
        UUID id = UUID.randomUUID();
        // Writes the component onto the stack, so this getter mutates it. The anvil flag is
        // carried over.
        stack.set(SupernaturalComponents.ITEM_ATTACHMENT,
                new ItemAttachmentData(id, data.usedInAnvil()));
        return id;
    }

    /** Whether this item already has a tracked ID. */
    public static boolean hasItemId(ItemStack stack) {
        ItemAttachmentData data = stack.getOrDefault(
                SupernaturalComponents.ITEM_ATTACHMENT, ItemAttachmentData.EMPTY);
        return !ItemAttachmentData.EMPTY_UUID.equals(data.itemId());
    }

    /**
     * True when this item can accumulate attachment: it is not empty, not
     * excluded, and either unstackable or marked as used in an anvil.
     */
    public static boolean isTrackable(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (isExcluded(stack)) return false;
        // Unstackable items (maxStackSize == 1) always qualify,
        // other items only once they were used in an anvil.
        if (stack.getMaxStackSize() == 1) return true;
        return usedInAnvil(stack);
    }

    public static boolean isExcluded(ItemStack stack) {
        if (stack.getItem() instanceof BundleItem) return true;
        // Only block items for chest-family blocks and shulker boxes are excluded. Block items for
        // any other block are not excluded here.
        if (stack.getItem() instanceof BlockItem bi) {
            // Container blocks
            if (bi.getBlock() instanceof AbstractChestBlock) return true;
            if (bi.getBlock() instanceof ShulkerBoxBlock) return true;
        }
        return false;
    }

    /** Check whether this item has been used in an anvil. */
    private static boolean usedInAnvil(ItemStack stack) {
        ItemAttachmentData data = stack.getOrDefault(
                SupernaturalComponents.ITEM_ATTACHMENT, ItemAttachmentData.EMPTY);
        return data.usedInAnvil();
    }

    /** Mark an item as having been used at an anvil. */
    public static void markUsedInAnvil(ItemStack stack) {
        ItemAttachmentData data = stack.getOrDefault(
                SupernaturalComponents.ITEM_ATTACHMENT, ItemAttachmentData.EMPTY);
        // Keeps the existing id, which may still be EMPTY_UUID until getItemId assigns one.
        // Calling this again changes nothing.
        stack.set(SupernaturalComponents.ITEM_ATTACHMENT,
                new ItemAttachmentData(data.itemId(), true));
    }
}
