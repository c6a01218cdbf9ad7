package io.github.gartetec.supernaturalcore.race.api;

import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.network.Changeable;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.jetbrains.annotations.Nullable;

/**
 * A SupernaturalRace is the race an entity belongs to; an entity has at most one.
 * <br><br>
 * A race gives intrinsic abilities and attribute modifiers, reacts to ticking, damage and death,
 * and has one held ability bound to the race key.
 */
public class SupernaturalRace {
    /**
     * One map per race object, shared by every entity of this race. Keyed by attribute, so each
     * attribute holds at most one modifier.
     */
    private final Map<Holder<Attribute>, SupernaturalAbility.AttributeTemplate> attributeModifiers = new Object2ObjectOpenHashMap<>();

    public SupernaturalRaceInstance createDefaultInstance() {
        return new SupernaturalRaceInstance(this);
    }

    @Nullable
    public ResourceLocation getRegistryName() {
        // Null while the race is not in the race registry.
        return RaceAPI.getRaceRegistry().getId(this);
    }

    /**
     * The id examplemod:elf/wood gives the key examplemod.race.elf.wood. Returns null when the
     * race is unregistered.
     */
    @Nullable
    public MutableComponent getName() {
        ResourceLocation id = this.getRegistryName();
        if (id == null) return null;
        return Component.translatable("%s.race.%s".formatted(id.getNamespace(), id.getPath().replace('/', '.')));
    }

    // Races are equal when they are of the same class and share a registry name
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SupernaturalRace that = (SupernaturalRace) o;
        return Objects.equals(getRegistryName(), that.getRegistryName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getRegistryName());
    }

    public int getDifficulty() {
        return 1;
    }

    /**
     * @return The variant of this race the instance stands for, or {@code null} if it has none
     */
    @Nullable
    public String getVariant(SupernaturalRaceInstance instance) {
        return null;
    }

    /**
     * The abilities an entity learns when it gets this race.
     */
    public List<SupernaturalAbility> getIntrinsicAbilities(SupernaturalRaceInstance instance, LivingEntity entity) {
        return List.of();
    }

    /**
     * Registers an attribute modifier applied to every entity of this race.
     * A later registration for the same attribute replaces the earlier one.
     *
     * @param attribute The {@link Holder} of the attribute to modify.
     * @param id The id of the created {@link AttributeModifier}, also used to remove it again.
     * @param amount The value of the modifier.
     * @param operation The {@link AttributeModifier.Operation} to perform.
     */
    public void addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        this.attributeModifiers.put(attribute, new SupernaturalAbility.AttributeTemplate(id, amount, operation));
    }

    public Map<Holder<Attribute>, SupernaturalAbility.AttributeTemplate> getAttributeModifiers() {
        // The live map, shared by every entity of this race.
        return this.attributeModifiers;
    }

    // ----------------------------------------------------------------
    // Lifecycle hooks

    /**
     * Checks if {@link #onTick} should run this second. By default, it always does.
     */
    public boolean canTick(SupernaturalRaceInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * Fired once a second while {@link #canTick} allows it.
     */
    public void onTick(SupernaturalRaceInstance instance, LivingEntity entity) {
        // does nothing
    }

    /**
     * Checks if {@link #onFastTick} should run this tick. By default, it never does.
     */
    public boolean canFastTick(SupernaturalRaceInstance instance, LivingEntity entity) {
        return false;
    }

    /**
     * Fired every tick while {@link #canFastTick} allows it.
     */
    public void onFastTick(SupernaturalRaceInstance instance, LivingEntity entity) {
        // does nothing
    }

    /**
     * Consulted before the race ability is pressed and before {@link #onHurt} runs.
     * By default, this will always return true.
     */
    public boolean canActivateAbility(SupernaturalRaceInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * Decides whether the entity may be damaged. Setting {@code amount} changes the damage taken.
     *
     * @return {@code true} if damage should be permitted, {@code false} otherwise
     */
    public boolean onHurt(SupernaturalRaceInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> amount) {
        return true;
    }

    /**
     * Fired when the entity dies.
     *
     * @return {@code true} if the normal death should occur, {@code false} if you replaced/revived them
     */
    public boolean onDeath(SupernaturalRaceInstance instance, LivingEntity entity, DamageSource source) {
        return true;
    }

    // ----------------------------------------------------------------
    // Held race ability

    public void onPressed(SupernaturalRaceInstance instance, LivingEntity entity) {
        // does nothing
    }

    /**
     * Fires every tick while the race ability is held.
     * The superclass method does nothing and returns {@code false}.
     * <br><br>
     * Returning {@code false} interrupts the ability, and {@link #onRelease} is then never called;
     * a race whose ability acts on the press alone sets its cooldown in {@link #onPressed}.
     *
     * @return {@code true} if the ability should continue to be held, and {@code false} if it should stop being held.
     */
    public boolean onHeld(SupernaturalRaceInstance instance, LivingEntity entity, int ticksHeld) {
        // does nothing
        return false;
    }

    public void onRelease(SupernaturalRaceInstance instance, LivingEntity entity, int ticksHeld) {
        // does nothing
    }

    /**
     * The cooldown, in seconds, set when the held ability is released. 0 leaves the cooldown as
     * it is.
     */
    public int getAbilityCooldown(SupernaturalRaceInstance instance, LivingEntity entity) {
        return 0;
    }
}
