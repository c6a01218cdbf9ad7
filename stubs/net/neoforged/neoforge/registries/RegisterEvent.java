// Stand-in for NeoForge (net.neoforged.neoforge): fired once per registry so mods add their entries.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    static {
        // NeoForge's own registries join the registry lookup when their class loads.
        NeoForgeRegistries.ATTACHMENT_TYPES.key();
    }

    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** Registers into the registry this event is for; other keys are ignored. */
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, T value) {
        if (key.equals(registryKey)) BuiltInRegistries.lookup(key).registerHolder(id, value);
    }
}
