// Stand-in for Minecraft (net.minecraft): a bow-like weapon item.
package net.minecraft.world.item;

public class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }
}
