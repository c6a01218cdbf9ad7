/*
 * Declares the item_attachment data component in the supernaturalcore namespace. It is persisted
 * through ItemAttachmentData.CODEC, so an item's UUID and anvil flag are saved with the stack.
 * register must be given the mod event bus before ITEM_ATTACHMENT can be resolved.
 */
package io.github.gartetec.supernaturalcore.attachment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the data-component type used to tag an ItemStack with a unique UUID. */
public final class SupernaturalComponents {

    private SupernaturalComponents() {}

    /**
     * Entries reach the game registry only once register hands this deferred register to a bus.
     */
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "supernaturalcore");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemAttachmentData>> ITEM_ATTACHMENT =
            COMPONENTS.register("item_attachment", () -> DataComponentType.<ItemAttachmentData>builder()
                    .persistent(ItemAttachmentData.CODEC)
                    .build());

    public static void register(IEventBus bus) {
        COMPONENTS.register(bus);
    }
}
