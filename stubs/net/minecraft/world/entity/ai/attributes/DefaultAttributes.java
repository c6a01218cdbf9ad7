// Stand-in for Minecraft (net.minecraft): the attributes each living entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;

public final class DefaultAttributes {
    private DefaultAttributes() {}

    private static final Map<EntityType<?>, Map<Holder<Attribute>, Double>> EXTRA = new HashMap<>();

    /** Vanilla gives every living entity health; the attribute modification event adds the rest. */
    public static Map<Holder<Attribute>, Double> getSupplier(EntityType<?> type) {
        Map<Holder<Attribute>, Double> all = new LinkedHashMap<>();
        all.put(Attributes.MAX_HEALTH, Attributes.MAX_HEALTH.value().getDefaultValue());
        all.putAll(EXTRA.getOrDefault(type, Map.of()));
        return all;
    }

    public static void add(EntityType<?> type, Holder<Attribute> attribute, double value) {
        EXTRA.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(attribute, value);
    }
}
