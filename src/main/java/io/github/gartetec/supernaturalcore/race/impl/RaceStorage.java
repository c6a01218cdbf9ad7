/*
 * Keeps one living entity's race instance and, while the race key is held, a TickingRaceAbility,
 * and reconciles learned abilities and attribute modifiers when the race changes. The static key
 * is filled when the entity-storage registration event runs the listener that init subscribes.
 * setRace strips the old race before building and applying the new instance, while the press,
 * release and interrupt methods move heldAbility between null and a TickingRaceAbility. Each
 * successful change marks the storage dirty, and save and load handle only the race instance.
 */
package io.github.gartetec.supernaturalcore.race.impl;

import io.github.gartetec.supernaturalcore.SupernaturalCore;
import io.github.gartetec.supernaturalcore.ability.api.Abilities;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.race.api.RaceAPI;
import io.github.gartetec.supernaturalcore.race.api.Races;
import io.github.gartetec.supernaturalcore.race.api.SupernaturalRace;
import io.github.gartetec.supernaturalcore.race.api.SupernaturalRaceInstance;
import io.github.gartetec.supernaturalcore.storage.Storage;
import io.github.gartetec.supernaturalcore.storage.StorageEvents;
import io.github.gartetec.supernaturalcore.storage.StorageKey;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the race of one living entity, or none, and the race ability while its key is held. The
 * held ability is not saved.
 */
public class RaceStorage extends Storage implements Races {

    /**
     * Stays null until the registration event runs the listener set up in init, so getKey returns
     * null before then.
     */
    private static StorageKey<RaceStorage> key = null;

    public static StorageKey<RaceStorage> getKey() {
        return key;
    }

    // ----- Storage id -----
    public static void init() {
        // The predicate admits only LivingEntity holders, which the factory's cast and getOwner
        // rely on.
        StorageEvents.REGISTER_ENTITY_STORAGE.register(registry -> key = registry.register(
                ResourceLocation.fromNamespaceAndPath("supernaturalcore", "race_storage"),
                RaceStorage.class,
                target -> target instanceof LivingEntity,
                target -> new RaceStorage((LivingEntity) target)
        ));
    }

    private static final String RACE_KEY = "race";

    @Nullable
    private SupernaturalRaceInstance race = null;
    @Nullable
    private TickingRaceAbility heldAbility = null;

    private final boolean isClientSide;

    protected RaceStorage(LivingEntity holder) {
        super(holder);
        // Captured once. On the client, setRace and startHeldAbility always return false.
        this.isClientSide = holder.level().isClientSide();
    }

    @Override
    public Optional<SupernaturalRaceInstance> getRace() {
        return Optional.ofNullable(this.race);
    }

    @Override
    public boolean setRace(ResourceLocation id, boolean keepAbilities) {
        if (this.isClientSide) return false;
        SupernaturalRace newRace = RaceAPI.getRaceRegistry().get(id);
        if (newRace == null) return false;

        LivingEntity owner = this.getOwner();
        Abilities abilities = AbilityAPI.getAbilitiesFrom(owner);

        // Interrupting first means the old race's onRelease never runs and no cooldown is set on
        // the instance being discarded.
        this.interruptHeldAbility();
        if (this.race != null) {
            this.race.removeAttributeModifiers(owner);
            // With keepAbilities true, abilities learned from the old race stay learned but the
            // new instance starts with an empty obtained list, so a later race change will not
            // forget them.
            if (!keepAbilities) {
                for (SupernaturalAbility ability : this.race.getObtainedIntrinsicAbilities()) {
                    abilities.forgetAbility(ability);
                }
            }
        }

        SupernaturalRaceInstance instance = newRace.createDefaultInstance();
        for (SupernaturalAbility ability : newRace.getIntrinsicAbilities(instance, owner)) {
            // An ability the entity already has permanently did not come from this race, so it is
            // neither learned again nor recorded, and a later race change leaves it alone.
            if (abilities.hasPermanently(ability)) continue;
            // Only abilities that learnAbility reports as learned are recorded, so a failed learn
            // is never forgotten by a later race change.
            if (abilities.learnAbility(ability)) {
                instance.getObtainedIntrinsicAbilities().add(ability);
            }
        }
        instance.addAttributeModifiers(owner);
        this.race = instance;

        this.markDirty();
        return true;
    }

    @Override
    public boolean startHeldAbility() {
        // On the client, with no race, or while an ability is already held, the press is refused
        // before any race hook runs.
        if (this.isClientSide || this.race == null || this.heldAbility != null) return false;

        SupernaturalRaceInstance instance = this.race;
        if (instance.isOnCooldown() || !instance.canActivateAbility(this.getOwner())) return false;

        // onPressed runs before the TickingRaceAbility exists, so hasHeldAbility is still false
        // inside the hook.
        instance.getRace().onPressed(instance, this.getOwner());
        this.heldAbility = new TickingRaceAbility(instance);

        this.markDirty();
        return true;
    }

    @Override
    public boolean releaseHeldAbility() {
        TickingRaceAbility held = this.heldAbility;
        if (held == null) return false;
        // The field is cleared before onRelease runs, so hasHeldAbility already reports false
        // inside the hook.
        this.heldAbility = null;

        SupernaturalRaceInstance instance = held.getRaceInstance();
        SupernaturalRace race = instance.getRace();
        race.onRelease(instance, this.getOwner(), held.getDuration());
        int cooldown = race.getAbilityCooldown(instance, this.getOwner());
        // A result of 0 or less leaves the current cooldown untouched; a race returning 5 sets a
        // 5-second cooldown, which also marks the instance dirty.
        if (cooldown > 0) instance.setCooldown(cooldown);

        this.markDirty();
        return true;
    }

    @Override
    public boolean interruptHeldAbility() {
        // Unlike release, no race hook runs and no cooldown is applied.
        if (this.heldAbility == null) return false;
        this.heldAbility = null;
        this.markDirty();
        return true;
    }

    @Override
    public boolean hasHeldAbility() {
        return this.heldAbility != null;
    }

    @Override
    @Nullable
    public TickingRaceAbility getHeldAbility() {
        return this.heldAbility;
    }

    /**
     * Also clears the race instance's flag, so a change already sent is not passed up again by
     * checkAndMarkDirty.
     */
    @Override
    public void clearDirty() {
        super.clearDirty();
        if (this.race != null) this.race.resetDirty();
    }

    @Override
    public void save(CompoundTag data) {
        // With no race nothing is written, which load reads back as no race.
        if (this.race != null) {
            data.put(RACE_KEY, this.race.toNBT());
        }
    }

    /**
     * Replaces the race; absent data means no race. Attribute modifiers are not applied here.
     */
    @Override
    public void load(CompoundTag data) {
        // Clearing first means absent or unreadable data leaves the entity without a race rather
        // than with the previous one.
        this.race = null;
        if (!data.contains(RACE_KEY, Tag.TAG_COMPOUND)) return;
        // An unregistered race id is logged and the entity is left without a race.
        try {
            this.race = SupernaturalRaceInstance.fromNBT(data.getCompound(RACE_KEY));
        } catch (Exception e) {
            SupernaturalCore.LOG.warn("Failed to load race instance", e);
        }
    }

    protected LivingEntity getOwner() {
        // The cast holds because the registration predicate only attaches this storage to
        // LivingEntity holders.
        return (LivingEntity) this.holder;
    }
}
