// Stand-in for Minecraft (net.minecraft): a sword item.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Properties properties) {
        super(properties);
    }
}
