// Stand-in for Minecraft (net.minecraft): the attributes one living entity has.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(Map<Holder<Attribute>, Double> defaults) {
        defaults.forEach((holder, base) -> instances.put(holder.value(), new AttributeInstance(holder, base)));
    }

    /** Null when the entity's type was not given this attribute. */
    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute.value());
    }

    public ListTag save() {
        ListTag list = new ListTag();
        instances.values().forEach(instance -> list.add(instance.save()));
        return list;
    }

    /** Entries for attributes this entity does not have are skipped. */
    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            AttributeInstance instance = instances.get(BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.parse(tag.getString("id"))));
            if (instance != null) instance.load(tag);
        }
    }
}
