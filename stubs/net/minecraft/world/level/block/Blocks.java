// Stand-in for Minecraft (net.minecraft): the vanilla blocks the flat world, host and tests use.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only four blocks, unlike Minecraft, which registers every vanilla block here.
 */
public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", new Block(false));
    public static final Block STONE = register("stone", new Block(true));
    public static final Block CHEST = register("chest", new AbstractChestBlock());
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock());

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
