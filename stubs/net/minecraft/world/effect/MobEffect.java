// Stand-in for Minecraft (net.minecraft): a status effect.
package net.minecraft.world.effect;

public record MobEffect(String name) {
}
