// Stand-in for Minecraft (net.minecraft): the chest family of blocks.
package net.minecraft.world.level.block;

public class AbstractChestBlock extends Block {
    public AbstractChestBlock() {
        super(true);
    }
}
