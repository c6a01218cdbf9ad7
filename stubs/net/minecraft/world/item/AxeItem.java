// Stand-in for Minecraft (net.minecraft): an axe item.
package net.minecraft.world.item;

public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }
}
