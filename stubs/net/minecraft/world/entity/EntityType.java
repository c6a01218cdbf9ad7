// Stand-in for Minecraft (net.minecraft): an entity type with its size and factory.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    /**
     * With a null factory, create on this type throws NullPointerException, whereas the game's
     * player type returns null.
     */
    public static final EntityType<Player> PLAYER = new EntityType<>("Player", 0.6F, 1.8F, 1.62F, null);
    public static final EntityType<Mob> ZOMBIE = mob("Zombie");
    public static final EntityType<Mob> HUSK = mob("Husk");
    public static final EntityType<Mob> SKELETON = mob("Skeleton");
    public static final EntityType<Mob> VILLAGER = mob("Villager");
    public static final EntityType<Mob> WANDERING_TRADER = mob("Wandering Trader");
    public static final EntityType<Mob> PILLAGER = mob("Pillager");
    public static final EntityType<Mob> VINDICATOR = mob("Vindicator");
    public static final EntityType<Mob> EVOKER = mob("Evoker");
    public static final EntityType<Mob> ILLUSIONER = mob("Illusioner");
    public static final EntityType<Mob> COW = mob("Cow");
    public static final EntityType<Mob> PIG = mob("Pig");
    public static final EntityType<Mob> SHEEP = mob("Sheep");
    public static final EntityType<Mob> CHICKEN = mob("Chicken");
    public static final EntityType<Mob> CREEPER = mob("Creeper");
    public static final EntityType<Mob> SPIDER = mob("Spider");
    public static final EntityType<Mob> WITCH = mob("Witch");
    public static final EntityType<Mob> HORSE = mob("Horse");
    public static final EntityType<Mob> WOLF = mob("Wolf");
    public static final EntityType<Mob> CAT = mob("Cat");
    public static final EntityType<Mob> ENDERMAN = mob("Enderman");
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("Item", 0.25F, 0.25F, 0.2F, ItemEntity::new);

    private final String name;
    private final EntityDimensions dimensions;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String name, float width, float height, float eyeHeight, BiFunction<EntityType<T>, Level, T> factory) {
        this.name = name;
        this.dimensions = new EntityDimensions(width, height, eyeHeight);
        this.factory = factory;
    }

    private static EntityType<Mob> mob(String name) {
        // Every mob type gets one zombie-like size and a plain Mob, so a chicken or a horse
        // differs from the game in size and behaviour.
        return new EntityType<>(name, 0.6F, 1.95F, 1.74F, Mob::new);
    }

    public T create(Level level) {
        return factory.apply(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public Component getDescription() {
        return Component.literal(name);
    }
}
