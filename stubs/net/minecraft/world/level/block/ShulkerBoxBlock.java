// Stand-in for Minecraft (net.minecraft): a shulker box block.
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {
    public ShulkerBoxBlock() {
        super(true);
    }
}
