package io.github.gartetec.supernaturalcore.ability.api;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.jetbrains.annotations.Nullable;

/**
 * A SupernaturalAbility is an ability that can be possessed by an entity.
 * <br><br>
 * An ability may be pressed, held, released or toggled, and may react to lifecycle events
 * such as learning, ticking, damage, death and respawn.
 */
public class SupernaturalAbility {
    /**
     * One map per ability object, not per instance, so every instance and every user share these
     * templates. The map is keyed by attribute, so each attribute holds at most one held modifier.
     */
    private final Map<Holder<Attribute>, AttributeTemplate> heldAttributeModifiers = new Object2ObjectOpenHashMap<>();

    /**
     * The category this ability belongs to.
     */
    public Category getCategory() {
        // Default category. Subclasses override this to place an ability in MAGIC or SPECIAL.
        return Category.SPECIES;
    }

    public int getMaxMastery() {
        return 100;
    }

    public enum Category {
        SPECIES, MAGIC, SPECIAL
    }

    public SupernaturalAbilityInstance createDefaultInstance() {
        return new SupernaturalAbilityInstance(this);
    }

    @Nullable
    public ResourceLocation getRegistryName() {
        // Null while the ability is not in the ability registry. getName, getDescription, equals
        // and hashCode all depend on this value.
        return AbilityAPI.getAbilityRegistry().getId(this);
    }

    @Nullable
    public MutableComponent getName() {
        ResourceLocation id = this.getRegistryName();
        if (id == null) return null;
        // Slashes in the path become dots. For example, the id examplemod:fire/ball gives the key
        // examplemod.ability.fire.ball. Returns null when the ability is unregistered.
        return Component.translatable("%s.ability.%s".formatted(id.getNamespace(), id.getPath().replace('/', '.')));
    }

    /**
     * Gets the description as a translatable component.
     * @return The translatable description, or an empty component if there is no registry name
     * @see #getName()
     */
    public MutableComponent getDescription() {
        ResourceLocation id = this.getRegistryName();
        if (id == null) return Component.empty();
        // Same key as getName plus ".description", for example
        // examplemod.ability.fire.ball.description.
        return Component.translatable("%s.ability.%s.description".formatted(id.getNamespace(), id.getPath().replace('/', '.')));
    }

    // Abilities are equal when they are of the same class and share a registry name
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a parent-class
        // instance even when both have the same id.
        if (o == null || getClass() != o.getClass()) return false;
        SupernaturalAbility that = (SupernaturalAbility) o;
        // Two unregistered abilities of the same class both have a null name, so they compare
        // equal.
        return Objects.equals(getRegistryName(), that.getRegistryName());
    }

    @Override
    public int hashCode() {
        // Consistent with equals: every unregistered ability hashes to 0.
        return Objects.hashCode(getRegistryName());
    }

    /**
     * This method is consulted to determine whether an ability can be activated in any way.
     * By default, this will always return true.
     * @param instance The instance of the ability to consult.
     * @param user The entity using the ability.
     * @return {@code true} if the ability can be used, and {@code false} if it should not.
     */
    public boolean canActivateAbility(SupernaturalAbilityInstance instance, LivingEntity user) {
        return true;
    }

    /** The number of different triggering modes. */
    public int getModes(SupernaturalAbilityInstance instance) {
        return 1;
    }

    /**
     * Maximum held time for this ability, in ticks.
     * <br><br>
     * By default, this is 72000, or approximately 1 hour of time.
     * @param instance The instance of this ability being evaluated.
     * @param user The entity using this ability.
     * @return The maximum time in ticks {@code user} can hold this ability for.
     * @see #onHeld(SupernaturalAbilityInstance, LivingEntity, int)
     * @see #onHeldStop(SupernaturalAbilityInstance, LivingEntity, int)
     */
    public int getMaxHeldTime(SupernaturalAbilityInstance instance, LivingEntity user) { return 72000; }

    /**
     * Checks if the user can currently "afford" the resources and conditions to use this ability.
     * Override this to check for mana, energy, charges, conditions, etc.
     * @param instance The instance of the ability to consult.
     * @param user The entity casting.
     * @return {@code true} if the ability can proceed.
     */
    public boolean canAfford(SupernaturalAbilityInstance instance, LivingEntity user) {
        return true;
    }

    /**
     * Checks if this ability may be used in combat.
     * If you override this to return {@code true}, also consider overriding
     * {@link #getCombatRole(SupernaturalAbilityInstance, LivingEntity)},
     * {@link #getCombatRange(SupernaturalAbilityInstance, LivingEntity)},
     * and {@link #getCombatMinRange(SupernaturalAbilityInstance, LivingEntity)}.
     * @param instance The instance of the ability to consult.
     * @param user The entity casting.
     * @return {@code true} if the ability can be used in combat, and {@code false} if it should not.
     */
    public boolean isCombatUsable(SupernaturalAbilityInstance instance, LivingEntity user) {
        // Combat use is opt-in; by default no ability qualifies.
        return false;
    }

    public enum CombatRole {
        ATTACK, CONTROL, HEAL, BUFF, MOVEMENT
    }

    /**
     * Gets the combat role of this ability.
     * @param instance The instance of the ability to consult.
     * @param user The entity casting.
     * @return The role to use this ability in.
     */
    public CombatRole getCombatRole(SupernaturalAbilityInstance instance, LivingEntity user) {
        return CombatRole.ATTACK;
    }

    /**
     * Gets the maximum combat range of this ability.
     * @param instance The instance of the ability to consult.
     * @param user The entity casting.
     * @return The maximum range this ability can be used at, measured in blocks.
     */
    public double getCombatRange(SupernaturalAbilityInstance instance, LivingEntity user) {
        // Default reach of 12 blocks. Together with the minimum of 0 below, any distance from 0 to
        // 12 qualifies.
        return 12D;
    }

    /**
     * Gets the minimum combat range of this ability.
     * @param instance The instance of the ability to consult.
     * @param user The entity casting.
     * @return The minimum range this ability should be used at, measured in blocks.
     */
    public double getCombatMinRange(SupernaturalAbilityInstance instance, LivingEntity user) {
        return 0D;
    }

    /**
     * Whether this ability can be bound to a key.
     *
     * @return {@code true} if this ability is bindable.
     */
    public boolean isBindable() {
        return true;
    }

    /**
     * Checks if the ability can be toggled on or off.
     * @param instance The instance of this ability being consulted.
     * @param user The entity using the ability.
     * @return {@code true} if this ability can be toggled, {@code false} if it should not be toggleable.
     */
    public boolean canBeToggled(SupernaturalAbilityInstance instance, LivingEntity user) {
        return false;
    }

    /**
     * Checks if the ability should tick. By default, it ticks only while toggled.
     * @param instance The instance of the ability to consult.
     * @param user The entity using the ability.
     * @return {@code true} if this ability can be ticked, and {@code false} if it cannot be ticked.
     */
    public boolean canTick(SupernaturalAbilityInstance instance, LivingEntity user) {
        // Ticking follows the toggle state by default. Override this to tick an ability that is
        // not toggled.
        return instance.isToggled();
    }

    /**
     * Checks if this ability can ignore the cooldown check, if applicable.
     *
     * @param instance The instance of the ability to consult.
     * @param user The entity using the ability.
     * @return {@code true} if this ability can ignore cooldown checks, and {@code false} if it cannot.
     */
    public boolean canIgnoreCooldown(SupernaturalAbilityInstance instance, LivingEntity user) {
        return false;
    }

    /**
     * Registers an attribute modifier to be applied while the ability is held.
     * A later registration for the same attribute replaces the earlier one.
     *
     * @param attribute The {@link Holder} of the attribute to modify.
     * @param id The id of the created {@link AttributeModifier}, also used to remove it again.
     * @param amount The value of the modifier.
     * @param operation The {@link AttributeModifier.Operation} to perform.
     */
    public void addHeldAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        // A later put for the same attribute drops the earlier template. If modifiers from that
        // earlier template are still on an entity, removal then uses the new id, and the old
        // modifier stays.
        this.heldAttributeModifiers.put(attribute, new AttributeTemplate(id, amount, operation));
    }

    public Map<Holder<Attribute>, AttributeTemplate> getHeldAttributeModifiers() {
        // Returns the live map rather than a copy. Changes made through it reach every user of
        // this ability.
        return this.heldAttributeModifiers;
    }

    /**
     * Applies all registered held attribute modifiers to {@code user} as transient modifiers.
     * Attributes the entity does not have are skipped.
     */
    public void addHeldAttributeModifiers(SupernaturalAbilityInstance instance, LivingEntity user) {
        // With no registered templates there is nothing to apply.
        if (this.heldAttributeModifiers.isEmpty()) return;
        AttributeMap map = user.getAttributes();
        for (var e : this.heldAttributeModifiers.entrySet()) {
            AttributeInstance ai = map.getInstance(e.getKey());
            // An entity type without this attribute returns null here and is skipped instead of
            // failing.
            if (ai == null) continue;
            // Transient modifiers are not saved with the entity, so they are gone after a reload
            // unless applied again. Each call builds a fresh modifier from the template's id,
            // amount and operation.
            ai.addTransientModifier(e.getValue().create());
        }
    }

    /**
     * Removes all registered held attribute modifiers from {@code user}.
     * Attributes the entity does not have are skipped.
     */
    public void removeHeldAttributeModifiers(SupernaturalAbilityInstance instance, LivingEntity user) {
        if (this.heldAttributeModifiers.isEmpty()) return;
        AttributeMap map = user.getAttributes();
        for (var e : this.heldAttributeModifiers.entrySet()) {
            AttributeInstance ai = map.getInstance(e.getKey());
            if (ai == null) continue;
            // Removal goes by id only; the template's amount and operation play no part here.
            ai.removeModifier(e.getValue().id());
        }
    }

    // ----------------------------------------------------------------
    // Lifecycle hooks
    public void onPressed(SupernaturalAbilityInstance instance, LivingEntity user, int keyNumber, int mode) {
        // does nothing
    }

    /**
     * Fires while an instance of this ability is being held.
     * The superclass method does nothing and returns {@code false}.
     *
     * @see #getMaxHeldTime(SupernaturalAbilityInstance, LivingEntity)
     * @return {@code true} if the ability should continue to be held, and {@code false} if it should stop being held.
     */
    public boolean onHeld(SupernaturalAbilityInstance instance, LivingEntity user, int ticksHeld) {
        // does nothing
        return false;
    }

    /**
     * Fired when holding this ability stops.
     */
    public void onHeldStop(SupernaturalAbilityInstance instance, LivingEntity user, int ticksHeld) {
        // does nothing
    }

    public void onRelease(SupernaturalAbilityInstance instance, LivingEntity user, int keyBinding, int mode) {
        // does nothing
    }

    public void onToggleOn(SupernaturalAbilityInstance instance, LivingEntity user, int source) {
        // does nothing
    }

    public void onToggleOff(SupernaturalAbilityInstance instance, LivingEntity user, int source) {
        // does nothing
    }

    /**
     * On tick for an instance of this ability.
     */
    public void onTick(SupernaturalAbilityInstance instance, LivingEntity user) {
        // does nothing
    }

    /**
     * Fired when this ability is learned.
     */
    public void onLearnAbility(SupernaturalAbilityInstance instance, LivingEntity user) {
        // does nothing
    }

    /**
     * Fired when this ability is forgotten.
     */
    public void onForgetAbility(SupernaturalAbilityInstance instance, LivingEntity user) {
        // does nothing
    }

    /**
     * Decides whether an effect may be applied to the entity.
     *
     * @param instance The instance of the ability
     * @param user the entity this ability belongs to
     * @param source the entity the new effect came from, if any
     * @param newEffect the effect being handled.
     * @return {@code true} if the new effect should be applied normally, {@code false} otherwise
     */
    public boolean onEffectAdded(SupernaturalAbilityInstance instance, LivingEntity user, @Nullable Entity source, MobEffectInstance newEffect) {
        // By default every effect is accepted.
        return true;
    }

    /**
     * Decides whether the entity may be damaged.
     *
     * @param instance The instance of the ability
     * @param user the entity this ability belongs to
     * @param source the source of the damage
     * @param amount the amount of damage being done
     * @return {@code true} if damage should be permitted, {@code false} otherwise
     */
    public boolean onBeingDamaged(SupernaturalAbilityInstance instance, LivingEntity user, DamageSource source, float amount) {
        return true;
    }

    /**
     * Decides whether the entity may deal damage.
     *
     * @param instance The instance of the ability
     * @param user the entity this ability belongs to
     * @param source the source of the damage
     * @param amount the amount of damage being done
     * @return {@code true} if damage should be permitted, {@code false} otherwise
     */
    public boolean onDamageEntity(SupernaturalAbilityInstance instance, LivingEntity user, DamageSource source, float amount) {
        return true;
    }

    /**
     * Fired when the user dies.
     *
     * @return {@code true} if the normal death should occur, {@code false} if you replaced/revived them
     */
    public boolean onDeath(SupernaturalAbilityInstance instance, LivingEntity user, DamageSource death) {
        return true;
    }

    /**
     * Triggered when the user respawns.
     *
     * @param instance The instance of the ability
     * @param user the player that respawned
     * @param conqueredEnd Whether the player respawned after conquering the End
     */
    public void onRespawn(SupernaturalAbilityInstance instance, ServerPlayer user, boolean conqueredEnd) {

    }

    /**
     * Immutable recipe for a modifier. Its id links the modifier added in
     * addHeldAttributeModifiers to the one removed in removeHeldAttributeModifiers.
     */
    public record AttributeTemplate(ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        public AttributeModifier create() {
            return new AttributeModifier(this.id, this.amount, this.operation);
        }
    }
}
