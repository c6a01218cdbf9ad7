// Stand-in for Minecraft (net.minecraft): a bundle item.
package net.minecraft.world.item;

public class BundleItem extends Item {
    public BundleItem(Properties properties) {
        super(properties);
    }
}
