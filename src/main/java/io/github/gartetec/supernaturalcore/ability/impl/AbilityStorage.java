/*
 * Per-entity storage for a living entity: the abilities it has learned, keyed by registry id, and
 * the uses currently being held. Learning, granting and forgetting go through the AbilityEvents
 * hooks and the ability's callbacks, and they also update the keybind presets. Learning,
 * forgetting, granting, starting a hold and ticking grants all return early on the client. Each
 * tick, tickTemporary counts down grants and checks revoke conditions, and tickHeldAbilities
 * advances held uses and releases those that can no longer go on. Changes set the storage's dirty
 * flag; clearDirty also resets the flag on each instance, and save and load write the instances as
 * a list of NBT.
 */
package io.github.gartetec.supernaturalcore.ability.impl;

import io.github.gartetec.supernaturalcore.SupernaturalCore;
import io.github.gartetec.supernaturalcore.ability.api.Abilities;
import io.github.gartetec.supernaturalcore.ability.api.AbilityEvents;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;
import io.github.gartetec.supernaturalcore.ability.api.TemporaryAbilities;
import io.github.gartetec.supernaturalcore.keybind.KeybindAPI;
import io.github.gartetec.supernaturalcore.keybind.KeybindData;
import io.github.gartetec.supernaturalcore.keybind.KeybindStorage;
import io.github.gartetec.supernaturalcore.storage.Storage;
import io.github.gartetec.supernaturalcore.storage.StorageEvents;
import io.github.gartetec.supernaturalcore.storage.StorageKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class AbilityStorage extends Storage implements Abilities {
    
    /**
     * Filled in by the registration callback in init; it stays null until the storage registration
     * event has fired.
     */
    private static StorageKey<AbilityStorage> key = null;
    
    public static StorageKey<AbilityStorage> getKey() {
        return key;
    }
    
    // ----- Storage id -----
    public static void init() {
        // The predicate limits this storage to living entities, and the cast in the factory and in
        // getOwner depends on that.
        StorageEvents.REGISTER_ENTITY_STORAGE.register(registry -> key = registry.register(
                ResourceLocation.fromNamespaceAndPath("supernaturalcore", "ability_storage"),
                AbilityStorage.class,
                target -> target instanceof LivingEntity,
                target -> new AbilityStorage((LivingEntity) target)
        ));
    }
    
    private static final String ABILITY_LIST_KEY = "abilities";
    
    private final ConcurrentMap<ResourceLocation, SupernaturalAbilityInstance> abilities = new ConcurrentHashMap<>();
    /**
     * Holds at most one held use per ability id, because startHoldAbility refuses an id that is
     * already present.
     */
    private final ConcurrentMap<ResourceLocation, TickingAbility> heldAbilities = new ConcurrentHashMap<>();
    
    private final boolean isClientSide;
    
    protected AbilityStorage(LivingEntity holder) {
        super(holder);
        // Fixed when the storage is built, from the holder's level.
        this.isClientSide = holder.level().isClientSide();
    }
    
    @Override
    public Map<ResourceLocation, SupernaturalAbilityInstance> getLearnedAbilities() {
        // Returns the live map, not a copy.
        return this.abilities;
    }
    
    @Override
    public Optional<SupernaturalAbilityInstance> getAbility(SupernaturalAbility ability) {
        ResourceLocation location = ability.getRegistryName();
        if (location == null) return Optional.empty();
        return Optional.ofNullable(this.abilities.get(location));
    }
    
    @Override
    public boolean learnAbility(SupernaturalAbility ability, int mastery) {
        ResourceLocation location = ability.getRegistryName();
        if (location == null) return false;

        if (this.isClientSide) return false;

        SupernaturalAbilityInstance existing = this.abilities.get(location);
        // Promoting a temporary grant skips the learn event, onLearnAbility, auto-binding and the
        // mastery argument; the instance keeps its current state.
        if (existing != null && existing.isTemporary()) {
            // Promotion: a temporary grant becomes permanent without firing the learn event
            existing.makePermanent();
            this.markDirty();
            return true;
        }

        SupernaturalAbilityInstance instance = ability.createDefaultInstance();
        // Mastery is set before the event fires, so listeners see the starting value.
        instance.setMasteryPoint(mastery);

        // A veto from the event leaves the map unchanged and returns false.
        if (AbilityEvents.LEARN_ABILITY.invoker().learn(this, instance, this.getOwner()).isFalse()) {
            return false;
        }

        this.abilities.put(location, instance);

        ability.onLearnAbility(instance, this.getOwner());

        KeybindStorage keybindStorage = KeybindAPI.getFrom(this.getOwner());
        // Only bindable abilities are auto-bound, and the keybind storage is marked dirty only
        // when autoBind reports a change.
        if (keybindStorage != null && ability.isBindable() && keybindStorage.getData().autoBind(location)) {
            keybindStorage.markDirty();
        }

        this.markDirty();

        return true;
    }
    
    @Override
    public boolean forgetAbility(SupernaturalAbility ability) {
        ResourceLocation location = ability.getRegistryName();
        if (location == null) return false;

        if (this.isClientSide) return false;

        // Removed before the event fires and put back if the event vetoes; while the event runs,
        // the map does not contain the ability.
        SupernaturalAbilityInstance instance = this.abilities.remove(location);
        if (instance == null) return false;

        if (AbilityEvents.FORGET_ABILITY.invoker().forget(this, instance, this.getOwner()).isFalse()) {
            this.abilities.put(location, instance);
            return false;
        }

        // As in dropTemporary, a held use is interrupted and a toggle is switched off.
        this.interruptHeldAbility(instance);
        if (instance.isToggled()) {
            instance.setToggled(false);
            ability.onToggleOff(instance, this.getOwner(), 0);
        }

        ability.onForgetAbility(instance, this.getOwner());

        this.markDirty();

        return true;
    }

    @Override
    public boolean grantTemporary(SupernaturalAbility ability, int ticks, @Nullable ResourceLocation source) {
        ResourceLocation location = ability.getRegistryName();
        if (location == null) return false;
        if (this.isClientSide) return false;
        // Accepts a positive tick count or NO_TIMER only; 0, or a negative value such as -5, is
        // rejected.
        if (ticks <= 0 && ticks != TemporaryAbilities.NO_TIMER) return false;

        SupernaturalAbilityInstance existing = this.abilities.get(location);
        if (existing != null) {
            // A permanent instance is never downgraded; of two timers the longer wins,
            // and no timer counts as the longest. The existing instance is kept as is.
            if (!existing.isTemporary()) return false;
            int current = existing.getTemporaryTicks();
            // For example, with 100 ticks left, a grant of 60 changes nothing and returns true; a
            // grant of 200 replaces the timer and also the source; NO_TIMER replaces any timer;
            // and an existing NO_TIMER grant is never replaced.
            if (current == TemporaryAbilities.NO_TIMER || (ticks != TemporaryAbilities.NO_TIMER && ticks <= current)) {
                return true;
            }
            existing.setTemporary(ticks, source);
            this.markDirty();
            return true;
        }

        SupernaturalAbilityInstance instance = ability.createDefaultInstance();
        // Made temporary before the learn event fires, so listeners can tell a grant apart from a
        // permanent learn.
        instance.setTemporary(ticks, source);

        if (AbilityEvents.LEARN_ABILITY.invoker().learn(this, instance, this.getOwner()).isFalse()) {
            return false;
        }

        this.abilities.put(location, instance);

        ability.onLearnAbility(instance, this.getOwner());

        KeybindStorage keybindStorage = KeybindAPI.getFrom(this.getOwner());
        if (keybindStorage != null && ability.isBindable() && keybindStorage.getData().autoBind(location)) {
            keybindStorage.markDirty();
        }

        this.markDirty();

        return true;
    }

    @Override
    public boolean revokeTemporary(SupernaturalAbility ability) {
        ResourceLocation location = ability.getRegistryName();
        if (location == null) return false;

        SupernaturalAbilityInstance instance = this.abilities.get(location);
        // Permanent instances are left in place and give false.
        return instance != null && instance.isTemporary() && this.dropTemporary(instance);
    }

    @Override
    public int revokeTemporaryFrom(ResourceLocation source) {
        int revoked = 0;

        // Works on a snapshot of the values, because dropTemporary removes entries from the map
        // during the loop.
        for (SupernaturalAbilityInstance instance : List.copyOf(this.abilities.values())) {
            // Comparing with source.equals means a grant with no source never matches.
            if (instance.isTemporary() && source.equals(instance.getTemporarySource()) && this.dropTemporary(instance)) {
                revoked++;
            }
        }

        return revoked;
    }

    @Override
    public int revokeAllTemporary() {
        int revoked = 0;

        for (SupernaturalAbilityInstance instance : List.copyOf(this.abilities.values())) {
            if (instance.isTemporary() && this.dropTemporary(instance)) {
                revoked++;
            }
        }

        return revoked;
    }

    @Override
    public void tickTemporary(LivingEntity entity) {
        if (this.isClientSide) return;

        // Revoke conditions are checked once per second
        boolean checkNow = entity.tickCount % 20 == 0;

        for (SupernaturalAbilityInstance instance : List.copyOf(this.abilities.values())) {
            if (!instance.isTemporary()) continue;

            // An expired timer drops the grant before its condition is checked, and both cases
            // skip the dirty check that follows.
            if (instance.tickTemporary()) {
                this.dropTemporary(instance);
                continue;
            }

            if (checkNow) {
                var condition = TemporaryAbilities.revokeCondition(instance.getTemporarySource());
                if (condition != null && condition.test(entity, instance)) {
                    this.dropTemporary(instance);
                    continue;
                }
            }

            // Grants that stay pass their own dirty flag up here, which is how the twentieth-tick
            // mark from the instance's countdown reaches this storage.
            this.checkAndMarkDirty(instance);
        }
    }

    /**
     * Removes a temporary instance without firing the forget event: interrupts a held use,
     * toggles it off and clears it from every keybind preset.
     */
    private boolean dropTemporary(SupernaturalAbilityInstance instance) {
        ResourceLocation location = instance.getAbilityId();
        LivingEntity holder = this.getOwner();

        // This cleanup runs while the instance is still in the map, and it runs even when the
        // removal below finds the entry already gone.
        this.interruptHeldAbility(instance);
        if (instance.isToggled()) {
            instance.setToggled(false);
            instance.getAbility().onToggleOff(instance, holder, 0);
        }

        // If the entry was already removed, onForgetAbility, the unbinding and the dirty mark are
        // skipped.
        if (this.abilities.remove(location) == null) return false;

        instance.getAbility().onForgetAbility(instance, holder);

        // Unbind from every preset
        KeybindStorage keybindStorage = KeybindAPI.getFrom(holder);
        if (keybindStorage != null) {
            boolean unbound = false;
            // Clears every slot of every preset that points to this id, and marks the keybind
            // storage dirty only if at least one slot was cleared.
            for (KeybindData.Preset preset : keybindStorage.getData().getPresets()) {
                for (int i = 0; i < KeybindData.SLOT_COUNT; i++) {
                    if (location.equals(preset.get(i))) {
                        preset.set(i, null);
                        unbound = true;
                    }
                }
            }
            if (unbound) keybindStorage.markDirty();
        }

        this.markDirty();

        return true;
    }
    
    @Override
    public boolean startHoldAbility(SupernaturalAbilityInstance instance, int keyNumber, int mode) {
        ResourceLocation location = instance.getAbilityId();
        if (this.isClientSide || this.heldAbilities.containsKey(location)) return false;

        // The event is fired before the canActivate and cooldown checks, so listeners also see
        // presses that fail those checks.
        if (AbilityEvents.ACTIVATE_ABILITY.invoker().activate(this, instance, this.getOwner(), keyNumber, mode).isFalse()) {
            return false;
        }

        // Only the cooldown of the pressed mode is checked.
        if (!instance.canActivateAbility(this.getOwner()) || instance.isOnCooldown(mode)) return false;

        SupernaturalAbility ability = instance.getAbility();
        ability.onPressed(instance, this.getOwner(), keyNumber, mode);
        
        ability.addHeldAttributeModifiers(instance, this.getOwner());
        TickingAbility tickingAbility = new TickingAbility(instance, keyNumber, mode);
        // The maximum hold time is read once, when the hold starts.
        tickingAbility.setMaxHeldTime(ability.getMaxHeldTime(instance, this.getOwner()));
        this.heldAbilities.put(location, tickingAbility);

        this.checkAndMarkDirty(instance);

        return true;
    }
    
    @Override
    public boolean releaseHeldAbility(SupernaturalAbilityInstance instance) {
        ResourceLocation location = instance.getAbilityId();
        // The hold is removed, onHeldStop runs and the modifiers are taken off before the event
        // fires, so a veto only skips the release callback and the dirty check.
        TickingAbility tickingAbility = this.heldAbilities.remove(location);
        if (tickingAbility == null) return false;

        SupernaturalAbility ability = instance.getAbility();

        tickingAbility.onHeldStop(this.getOwner());
        ability.removeHeldAttributeModifiers(instance, this.getOwner());

        if (AbilityEvents.RELEASE_ABILITY.invoker().release(
                this, instance, this.getOwner(), tickingAbility.getKeyNumber(), tickingAbility.getMode()
        ).isFalse()) {
            return false;
        }

        tickingAbility.release(this.getOwner());

        this.checkAndMarkDirty(instance);

        return true;
    }
    
    @Override
    public boolean interruptHeldAbility(SupernaturalAbilityInstance instance) {
        // Ends the hold without onHeldStop, the release event or the release callback; only the
        // attribute modifiers are removed.
        TickingAbility tickingAbility = this.heldAbilities.remove(instance.getAbilityId());
        if (tickingAbility == null) return false;

        instance.getAbility().removeHeldAttributeModifiers(instance, this.getOwner());
        this.checkAndMarkDirty(instance);

        return true;
    }
    
    @Override
    public List<SupernaturalAbilityInstance> getHeldAbilities() {
        List<SupernaturalAbilityInstance> result = new ArrayList<>();
        for (TickingAbility tickingAbility : this.heldAbilities.values()) {
            result.add(tickingAbility.getAbilityInstance());
        }
        return result;
    }
    
    @Override
    public void tickHeldAbilities(LivingEntity livingEntity) {
        // Works on a snapshot, because releaseHeldAbility removes entries during the loop.
        for (TickingAbility tickingAbility : List.copyOf(this.heldAbilities.values())) {
            SupernaturalAbilityInstance instance = tickingAbility.getAbilityInstance();
            // tick runs only if both checks pass, and any false result ends the hold through the
            // normal release path, event included.
            if (instance.canTick(livingEntity) && tickingAbility.canContinue(livingEntity)
                    && tickingAbility.tick(livingEntity)) {
                this.checkAndMarkDirty(instance);
            } else this.releaseHeldAbility(instance);
        }
    }
    
    /**
     * Also clears the instances' flags, so a change already sent is not passed up again by
     * checkAndMarkDirty on every later tick.
     */
    @Override
    public void clearDirty() {
        super.clearDirty();
        this.abilities.values().forEach(SupernaturalAbilityInstance::resetDirty);
    }

    @Override
    public void save(CompoundTag data) {
        ListTag listTag = new ListTag();
        // Temporary grants are saved too, with their remaining ticks and source.
        this.abilities.values().forEach(instance -> listTag.add(instance.toNBT()));
        data.put(ABILITY_LIST_KEY, listTag);
    }
    
    @Override
    public void load(CompoundTag data) {
        // Without the key, the current abilities are kept; with it, they are replaced entirely by
        // the stored list.
        if (!data.contains(ABILITY_LIST_KEY)) return;
        this.abilities.clear();
        ListTag listTag =  data.getList(ABILITY_LIST_KEY, CompoundTag.TAG_COMPOUND);
        listTag.forEach(tag -> {
            try {
                SupernaturalAbilityInstance instance = SupernaturalAbilityInstance.fromNBT((CompoundTag) tag);
                this.abilities.put(instance.getAbilityId(), instance);
            } catch (Exception e) {
                SupernaturalCore.LOG.warn("Failed to load ability instance", e);
            }
        });
    }
    
    protected LivingEntity getOwner() {
        // The cast relies on the registration predicate in init, which allows only living entities
        // as holders.
        return (LivingEntity) this.holder;
    }
}
