/*
 * Hooks the mod's race, ability, artifact, energy and spell logic into NeoForge events, with most
 * handlers skipping the client side. Each living-entity tick runs race, ability and artifact
 * hooks. Players then get energy, grace, soul, spell cooldown, warding and respawn top-up ticks
 * and a dirty storage sync, while mobs with a race get energy regeneration and a tracker sync.
 * Damage, effect and death events ask the race, learned abilities and equipped artifacts in turn,
 * and a false answer cancels or blocks the outcome. Clone, login, respawn, dimension-change and
 * start-tracking handlers copy or resend storage through StorageManager.
 */
package io.github.gartetec.supernaturalcore.event;

import io.github.gartetec.supernaturalcore.ability.api.Abilities;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.AbilityEvents;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;
import io.github.gartetec.supernaturalcore.ability.api.TemporaryAbilities;
import io.github.gartetec.supernaturalcore.artifact.api.ArtifactAPI;
import io.github.gartetec.supernaturalcore.artifact.api.ArtifactInstance;
import io.github.gartetec.supernaturalcore.artifact.api.Artifacts;
import io.github.gartetec.supernaturalcore.attachment.AttachmentTracker;
import io.github.gartetec.supernaturalcore.debug.SupernaturalDebug;
import io.github.gartetec.supernaturalcore.energy.EnergyAPI;
import io.github.gartetec.supernaturalcore.energy.EnergyStorage;
import io.github.gartetec.supernaturalcore.grace.GraceAPI;
import io.github.gartetec.supernaturalcore.network.Changeable;
import io.github.gartetec.supernaturalcore.race.api.RaceAPI;
import io.github.gartetec.supernaturalcore.race.api.Races;
import io.github.gartetec.supernaturalcore.race.api.SupernaturalRaceInstance;
import io.github.gartetec.supernaturalcore.soul.SoulAPI;
import io.github.gartetec.supernaturalcore.spell.ConsentManager;
import io.github.gartetec.supernaturalcore.spell.SpellAPI;
import io.github.gartetec.supernaturalcore.spell.impl.SpellStorage;
import io.github.gartetec.supernaturalcore.spell.warding.WardingAPI;
import io.github.gartetec.supernaturalcore.storage.CombinedStorage;
import io.github.gartetec.supernaturalcore.storage.StorageAttachments;
import io.github.gartetec.supernaturalcore.storage.StorageManager;
import io.github.gartetec.supernaturalcore.storage.StorageType;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * All NeoForge event subscriptions for the mod. Registered on {@link NeoForge#EVENT_BUS}
 * by {@link #init()}.
 */
public final class SupernaturalCoreEvents {

    /**
     * Ticks between periodic updates. Twenty ticks is the one-second cadence used for race ticks,
     * race cooldowns and mob energy regeneration.
     */
    private static final int RACE_UPDATE_INTERVAL = 20;
    /**
     * Persistent-data key holding how many ticks of post-respawn health top-up remain.
     * onPlayerClone sets it, fillAfterRespawn counts it down, and onDamaged removes it early.
     */
    private static final String RESPAWN_FILL_KEY = "supernaturalcore:respawn_fill";
    /**
     * Length of the top-up window, counted down by one on each player tick.
     */
    private static final int RESPAWN_FILL_TICKS = 60;

    private SupernaturalCoreEvents() {
    }

    public static void init() {
        // An instance is registered because the handlers below are non-static SubscribeEvent
        // methods.
        NeoForge.EVENT_BUS.register(new SupernaturalCoreEvents());
    }

    @SubscribeEvent
    public void onTickPost(EntityTickEvent.Post event) {
        // Non-living entities are skipped, and the client side returns on the next line, so every
        // state change below runs only on the server.
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (entity.level().isClientSide()) return;

        // Order is race, then learned abilities, then equipped artifacts, and this runs for
        // players and mobs alike.
        tickRace(entity);
        tickAbilities(entity);
        tickArtifacts(entity);

        if (entity instanceof ServerPlayer player) {
            AttachmentTracker.tickPlayer(player);
            // player-only energy / grace / soul tick
            EnergyAPI.tick(player);
            GraceAPI.tick(player);
            SoulAPI.tick(player);
            SpellStorage spells = SpellAPI.getSpellsFrom(player);
            if (spells != null) spells.tickCooldowns();
            // Warding updates only once every 20 ticks of the player's own tick counter.
            if (player.tickCount % 20 == 0) {
                WardingAPI.tick(player);
            }

            // Keep health topped up for a few ticks after a respawn.
            fillAfterRespawn(player);

            // Placed after all the per-tick updates above, so storage they changed during this
            // tick goes out in the same call.
            StorageManager.syncTargetDirty(player);
        } else if (RaceAPI.getRaceFrom(entity).getRace().isPresent()) {
            // Non-player entities get pool updates and tracker syncs only when they have a race.
            // Raceless mobs stop after the race, ability and artifact ticks.
            tickMobPools(entity);
            StorageManager.syncTrackersDirty(entity);
        }
    }

    /**
     * When a player starts tracking another player or a mob with a race, send
     * it that entity's full state once.
     */
    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer)) return;
        if (!(event.getTarget() instanceof LivingEntity target)) return;

        // Players are always sent. Other living targets are sent only when they have a race, the
        // same condition under which onTickPost keeps mob pools and trackers updated.
        if (target instanceof ServerPlayer || RaceAPI.getRaceFrom(target).getRace().isPresent()) {
            StorageManager.syncEntityTo(viewer, target);
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Runs once per server tick rather than per entity, so the global attachment cooldowns and
        // consent state advance here.
        AttachmentTracker.tickCooldowns();
        ConsentManager.tick(event.getServer());
    }

    private void tickMobPools(LivingEntity entity) {
        SpellStorage spells = SpellAPI.getSpellsFrom(entity);
        if (spells != null) spells.tickCooldowns();
        // Spell cooldowns advance every tick, but energy changes only on the 20-tick cadence. For
        // example, tickCount 40 continues while tickCount 41 returns here.
        if (entity.tickCount % RACE_UPDATE_INTERVAL != 0) return;
        EnergyStorage energy = EnergyAPI.getEnergyFrom(entity);
        // A mob without energy storage has nothing to fill or regenerate.
        if (energy == null) return;
        double max = EnergyAPI.getMaxEnergy(entity);
        CompoundTag data = entity.getPersistentData();
        // The persistent flag makes the first update fill energy to max exactly once and skip
        // regeneration for that tick. Later updates only clamp or regenerate.
        if (!data.getBoolean("supernaturalcore:energy_filled")) {
            data.putBoolean("supernaturalcore:energy_filled", true);
            energy.setEnergy(max);
            return;
        }
        // Energy above the current max is cut down to it. Energy below max gains the regeneration
        // amount, capped at max: for max 100, energy 95 and regeneration 10, the result is
        // min(100, 105) = 100.
        if (energy.getEnergy() > max) {
            energy.setEnergy(max);
        } else if (energy.getEnergy() < max) {
            energy.setEnergy(Math.min(max, energy.getEnergy() + EnergyAPI.getRegeneration(entity)));
        }
    }

    private void tickRace(LivingEntity entity) {
        Races storage = RaceAPI.getRaceFrom(entity);
        Optional<SupernaturalRaceInstance> raceOpt = storage.getRace();
        if (raceOpt.isEmpty()) return;

        SupernaturalRaceInstance instance = raceOpt.get();

        // The fast tick can run on every entity tick, unlike onTick below, which runs only on the
        // 20-tick cadence.
        if (instance.getRace().canFastTick(instance, entity)) {
            instance.getRace().onFastTick(instance, entity);
        }

        if (entity.tickCount % RACE_UPDATE_INTERVAL == 0) {
            // chosen-race cooldown counts down on the 1-second cadence
            if (instance.isOnCooldown()) {
                // The cooldown drops by one each 20-tick interval, so it counts in seconds.
                instance.setCooldown(instance.getCooldown() - 1);
            }

            if (instance.canTick(entity)) {
                // Only player race ticks are logged, which keeps mob race ticks out of the debug
                // log.
                if (entity instanceof Player) {
                    SupernaturalDebug.log(SupernaturalDebug.RACE_TICK,
                            "race tick {} for {}",
                            instance.getRaceId(), entity.getName().getString());
                }
                instance.onTick(entity);
            }

            // Checked once per interval, after the cooldown change and onTick may have altered the
            // instance.
            storage.checkAndMarkDirty(instance);
        }

        // A held ability ticks on every entity tick. A false from its tick ends it through
        // interruptHeldAbility, and storage is marked dirty either way.
        if (storage.hasHeldAbility()) {
            if (!storage.getHeldAbility().tick(storage, entity)) {
                storage.interruptHeldAbility();
            }
            storage.markDirty();
        }
    }

    private void tickAbilities(LivingEntity entity) {
        Abilities storage = AbilityAPI.getAbilitiesFrom(entity);

        // Cooldowns tick for every learned ability, whether or not it may tick. Only a pre-tick
        // result that is false (present with value false) skips onTick, so a pass lets it run.
        for (SupernaturalAbilityInstance instance : storage.getLearnedAbilities().values()) {
            instance.tickCooldowns();
            // A pre-tick listener returning false skips this tick of the ability.
            if (instance.canTick(entity)
                    && !AbilityEvents.ABILITY_PRE_TICK.invoker().tick(instance, entity).isFalse()) {
                instance.getAbility().onTick(instance, entity);
            }
            storage.checkAndMarkDirty(instance);
        }

        // Held and temporary abilities are handled after every learned ability has ticked.
        storage.tickHeldAbilities(entity);
        storage.tickTemporary(entity);
    }

    private void tickArtifacts(LivingEntity entity) {
        Artifacts storage = ArtifactAPI.getArtifactsFrom(entity);

        // Unlike abilities, an artifact is checked for dirtiness only when it actually ticked.
        for (ArtifactInstance instance : storage.getEquippedArtifacts().values()) {
            if (instance.getArtifact().canTick(instance, entity)) {
                instance.getArtifact().onTick(instance, entity);
                storage.checkAndMarkDirty(instance);
            }
        }
    }

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        // Hooks run in the order race, defender abilities, defender artifacts, attacker abilities.
        // Nothing here un-cancels the event, so one refusal is enough, but later hooks still run.
        if (entity.level().isClientSide()) return;

        Races raceStorage = RaceAPI.getRaceFrom(entity);
        raceStorage.getRace().ifPresent(instance -> {
            if (instance.canActivateAbility(entity)) {
                // The race gets a Changeable wrapping the current amount. A false return cancels
                // the event; otherwise a changed value replaces the amount, floored at zero so
                // that -3 becomes 0.
                Changeable<Float> amount = Changeable.of(event.getAmount());
                if (!instance.onHurt(entity, event.getSource(), amount)) {
                    event.setCanceled(true);
                } else if (amount.hasChanged() && amount.isPresent()) {
                    event.setAmount(Math.max(0.0f, amount.get()));
                }
            }
        });

        Abilities abilityStorage = AbilityAPI.getAbilitiesFrom(entity);
        for (SupernaturalAbilityInstance abilityInstance : abilityStorage.getLearnedAbilities().values()) {
            // As with the race, a false result cancels and a changed amount is applied.
            Changeable<Float> abilityAmount = Changeable.of(event.getAmount());
            // Each ability gets a fresh Changeable built from the amount as already adjusted by
            // the race and earlier abilities, so reductions stack in iteration order.
            if (AbilityEvents.ABILITY_BEING_DAMAGED.invoker().beingDamaged(abilityInstance, entity,
                    event.getSource(), abilityAmount).isFalse()) {
                event.setCanceled(true);
            } else if (abilityAmount.hasChanged() && abilityAmount.isPresent()) {
                event.setAmount(Math.max(0.0f, abilityAmount.get()));
            }
            // The ability's own hook then sees the possibly adjusted amount and can cancel
            // independently of the listener result.
            if (!abilityInstance.getAbility().onBeingDamaged(abilityInstance, entity,
                    event.getSource(), event.getAmount())) {
                event.setCanceled(true);
            }
        }

        Artifacts artifactStorage = ArtifactAPI.getArtifactsFrom(entity);
        for (ArtifactInstance artifactInstance : artifactStorage.getEquippedArtifacts().values()) {
            // Artifacts and attacker abilities receive only the final amount: they can cancel the
            // damage but not change it.
            if (!artifactInstance.getArtifact().onHurt(artifactInstance, entity,
                    event.getSource(), event.getAmount())) {
                event.setCanceled(true);
            }
        }

        // The attacker's abilities decide whether it may deal the damage.
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            // Only damage whose source entity is living gets this check, so damage with no living
            // source entity skips it.
            for (SupernaturalAbilityInstance attackerInstance
                    : AbilityAPI.getAbilitiesFrom(attacker).getLearnedAbilities().values()) {
                if (!attackerInstance.getAbility().onDamageEntity(attackerInstance, attacker,
                        event.getSource(), event.getAmount())) {
                    event.setCanceled(true);
                }
            }
        }
    }

    /** Any learned ability returning false keeps the effect off the entity. */
    @SubscribeEvent
    public void onEffectApplicable(MobEffectEvent.Applicable event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        for (SupernaturalAbilityInstance instance
                : AbilityAPI.getAbilitiesFrom(entity).getLearnedAbilities().values()) {
            if (!instance.getAbility().onEffectAdded(instance, entity, event.getEffectSource(),
                    event.getEffectInstance())) {
                event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            }
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;

        DamageSource source = event.getSource();
        boolean refused = false;

        // An entity without a race counts as not refusing. Every later hook still gets its onDeath
        // call even after a refusal, so each sees the death.
        if (RaceAPI.getRaceFrom(entity).getRace().map(i -> !i.onDeath(entity, source)).orElse(false)) {
            refused = true;
        }
        for (SupernaturalAbilityInstance inst
                : AbilityAPI.getAbilitiesFrom(entity).getLearnedAbilities().values()) {
            if (!inst.getAbility().onDeath(inst, entity, source)) {
                refused = true;
            }
        }
        Artifacts arts = ArtifactAPI.getArtifactsFrom(entity);
        for (ArtifactInstance inst : arts.getEquippedArtifacts().values()) {
            if (!inst.getArtifact().onDeath(inst, entity, source)) {
                refused = true;
            }
        }

        // Cancelling alone would leave an entity at zero health, so health is raised to 1. An
        // entity whose health is still above zero keeps its current value.
        if (refused) {
            event.setCanceled(true);
            if (entity.getHealth() <= 0.0f) {
                entity.setHealth(1.0f);
            }
        }
    }

    /**
     * Lowest priority makes this run after onDeath. With receiveCanceled left at its default, the
     * bus skips this handler when the death was cancelled, so temporary abilities are revoked only
     * for deaths that go through.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onDeathFinal(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        TemporaryAbilities.revokeAll(event.getEntity());
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        Player oldPlayer = event.getOriginal();
        Player newPlayer = event.getEntity();

        // The whole combined storage is copied through an NBT round trip into a newly constructed
        // storage bound to the new player.
        CombinedStorage oldStorage = oldPlayer.getData(StorageAttachments.ENTITY_STORAGE.get());
        // Without old storage there is nothing to copy, and the rest of the method, including the
        // respawn top-up, is skipped.
        if (oldStorage == null) return;

        CombinedStorage newStorage = new CombinedStorage(StorageType.ENTITY, newPlayer);
        newStorage.load(oldStorage.toNBT());
        newPlayer.setData(StorageAttachments.ENTITY_STORAGE, newStorage);

        Races races = RaceAPI.getRaceFrom(newPlayer);
        // Race attribute modifiers are applied again on the new player entity.
        races.getRace().ifPresent(instance -> instance.addAttributeModifiers(newPlayer));

        // Only a death clone qualifies, not a return from the End. Health is filled now, and the
        // tag keeps refilling it for the next RESPAWN_FILL_TICKS ticks.
        if (event.isWasDeath() && newPlayer instanceof ServerPlayer p) {
            p.setHealth(p.getMaxHealth());
            // tag the player so health stays topped up for the first ticks after respawn
            p.getPersistentData().putInt(RESPAWN_FILL_KEY, RESPAWN_FILL_TICKS);
        }
    }

    /** Tops up a player's health for a few ticks after a respawn. The tag counts
     *  down once per tick and is removed when it runs out. */
    private static void fillAfterRespawn(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // CompoundTag.getInt returns 0 for a missing key, so players without the tag return on the
        // next line.
        int left = data.getInt(RESPAWN_FILL_KEY);
        if (left <= 0) return;
        // Counts down one per call: a value of 60 gives 60 top-up ticks, and at 1 the key is
        // removed so the next call reads 0.
        if (left == 1) {
            data.remove(RESPAWN_FILL_KEY);
        } else {
            data.putInt(RESPAWN_FILL_KEY, left - 1);
        }
        // never set health on a dead player, that would be a revive
        if (player.isAlive() && player.getHealth() < player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    @SubscribeEvent
    public void onDamaged(LivingDamageEvent.Post event) {
        // Any damage above zero ends the window early, so a player who is hit is not healed back
        // to full. Zero damage leaves the tag in place.
        if (event.getNewDamage() > 0.0f && event.getEntity() instanceof ServerPlayer player) {
            player.getPersistentData().remove(RESPAWN_FILL_KEY);
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Login, respawn and dimension change call the full syncTarget, rather than the
            // per-tick syncTargetDirty.
            StorageManager.syncTarget(player);
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            for (SupernaturalAbilityInstance instance
                    : AbilityAPI.getAbilitiesFrom(player).getLearnedAbilities().values()) {
                // isEndConquered tells each hook whether this respawn follows leaving the End
                // rather than a death.
                instance.getAbility().onRespawn(instance, player, event.isEndConquered());
            }
            for (ArtifactInstance instance
                    : ArtifactAPI.getArtifactsFrom(player).getEquippedArtifacts().values()) {
                instance.getArtifact().onRespawn(instance, player, event.isEndConquered());
            }
            StorageManager.syncTarget(player);
        }
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            StorageManager.syncTarget(player);
        }
    }
}
