// Stand-in for Minecraft (net.minecraft): access to registries during (de)serialization.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
