/*
 * Bootstraps the mod when NeoForge constructs it with the mod event bus. It loads debug settings,
 * hooks network registration and attribute defaults onto that bus, and lets attributes,
 * attachments and components register on it. It then initialises the registries, storages, events
 * and commands through static calls. The attribute listener gives a fixed list of player, monster,
 * villager and animal types the same supernatural attributes with the same base values, so those
 * attributes exist on every listed type.
 */
package io.github.gartetec.supernaturalcore;

import io.github.gartetec.supernaturalcore.ability.impl.AbilityRegistry;
import io.github.gartetec.supernaturalcore.artifact.impl.ArtifactRegistry;
import io.github.gartetec.supernaturalcore.attachment.AttachmentTracker;
import io.github.gartetec.supernaturalcore.attachment.SupernaturalComponents;
import io.github.gartetec.supernaturalcore.attribute.SupernaturalAttributes;
import io.github.gartetec.supernaturalcore.command.SupernaturalCommands;
import io.github.gartetec.supernaturalcore.debug.SupernaturalDebug;
import io.github.gartetec.supernaturalcore.energy.EnergyStorage;
import io.github.gartetec.supernaturalcore.event.SupernaturalCoreEvents;
import io.github.gartetec.supernaturalcore.grace.GraceStorage;
import io.github.gartetec.supernaturalcore.keybind.KeybindStorage;
import io.github.gartetec.supernaturalcore.network.SupernaturalNetwork;
import io.github.gartetec.supernaturalcore.race.impl.RaceRegistry;
import io.github.gartetec.supernaturalcore.skill.SupernaturalSkillHooks;
import io.github.gartetec.supernaturalcore.soul.SoulStorage;
import io.github.gartetec.supernaturalcore.spell.impl.SpellRegistry;
import io.github.gartetec.supernaturalcore.spell.warding.WardStorage;
import io.github.gartetec.supernaturalcore.storage.StorageAttachments;
import io.github.gartetec.supernaturalcore.storage.StorageManager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(SupernaturalCore.MOD_ID)
public final class SupernaturalCore {
    public static final String MOD_ID = "supernaturalcore";
    /**
     * Shared static logger; its name is the display name rather than MOD_ID.
     */
    public static final Logger LOG = LoggerFactory.getLogger("SupernaturalCore");

    public SupernaturalCore(IEventBus modEventBus) {
        // ----------------------------------------------------------------
        // Mod bus listeners
        // ----------------------------------------------------------------
        SupernaturalDebug.load();

        // Network payload registration is delegated to SupernaturalNetwork's own listener method
        // on the mod bus.
        modEventBus.addListener(SupernaturalNetwork::register);
        // Registered as an instance method reference, so this mod object handles the
        // attribute-modification event and adds the defaults built below.
        modEventBus.addListener(this::onAttributeModification);

        // Only attributes, storage attachments and data components are given the mod bus to
        // register on; the registries and storages initialised afterwards take no bus.
        SupernaturalAttributes.register(modEventBus);
        StorageAttachments.register(modEventBus);
        SupernaturalComponents.register(modEventBus);

        // The remaining setup is plain static initialisation in a fixed sequence: race, ability,
        // artifact and spell registries first, then the ward, skill, energy, grace, soul and
        // keybind pieces, the storage manager, the attachment tracker, the core events and finally
        // the commands.
        RaceRegistry.init();
        AbilityRegistry.init();
        ArtifactRegistry.init();
        SpellRegistry.init();
        WardStorage.init();
        SupernaturalSkillHooks.init();
        EnergyStorage.init();
        GraceStorage.init();
        SoulStorage.init();
        KeybindStorage.init();
        StorageManager.init();
        AttachmentTracker.init();
        SupernaturalCoreEvents.init();
        SupernaturalCommands.register();
    }

    /**
     * Adds the same attribute set to 21 entity types; types not listed get none of these
     * attributes, so their attribute maps hold no instance for them.
     */
    private void onAttributeModification(EntityAttributeModificationEvent event) {
        addAttributes(event, EntityType.PLAYER);
        addAttributes(event, EntityType.ZOMBIE);
        addAttributes(event, EntityType.HUSK);

        // Vanilla mobs that also receive the supernatural attributes.
        addAttributes(event, EntityType.SKELETON);
        addAttributes(event, EntityType.VILLAGER);
        addAttributes(event, EntityType.WANDERING_TRADER);
        addAttributes(event, EntityType.PILLAGER);
        addAttributes(event, EntityType.VINDICATOR);
        addAttributes(event, EntityType.EVOKER);
        addAttributes(event, EntityType.ILLUSIONER);
        addAttributes(event, EntityType.COW);
        addAttributes(event, EntityType.PIG);
        addAttributes(event, EntityType.SHEEP);
        addAttributes(event, EntityType.CHICKEN);
        addAttributes(event, EntityType.CREEPER);
        addAttributes(event, EntityType.SPIDER);
        addAttributes(event, EntityType.WITCH);
        addAttributes(event, EntityType.HORSE);
        addAttributes(event, EntityType.WOLF);
        addAttributes(event, EntityType.CAT);
        addAttributes(event, EntityType.ENDERMAN);
    }

    /**
     * Each call adds the same 15 attributes to the type with a base value: energy has a maximum of
     * 100 and regeneration 1.0, soul has a maximum of 100 and regeneration 0.05, the four damage
     * modifiers start at 1.0, and spiritual pressure starts at 0.
     */
    private static void addAttributes(EntityAttributeModificationEvent event, EntityType<? extends LivingEntity> type) {
        event.add(type, SupernaturalAttributes.SPIRITUAL_PRESSURE, 0.0);
        event.add(type, SupernaturalAttributes.MAX_ENERGY, 100.0);
        event.add(type, SupernaturalAttributes.ENERGY_REGENERATION, 1.0);
        // Grace starts at zero for every entity
        event.add(type, SupernaturalAttributes.MAX_GRACE, 0.0);
        event.add(type, SupernaturalAttributes.GRACE_REGENERATION, 0.0);
        event.add(type, SupernaturalAttributes.DAMAGED_GRACE, 0.0);
        event.add(type, SupernaturalAttributes.GRACE_REPARATION, 0.0);
        event.add(type, SupernaturalAttributes.GRACE_DISABLED, 0.0);
        event.add(type, SupernaturalAttributes.MAX_SOUL, 100.0);
        event.add(type, SupernaturalAttributes.SOUL_REGENERATION, 0.05);
        event.add(type, SupernaturalAttributes.DAMAGED_SOUL, 0.0);
        event.add(type, SupernaturalAttributes.ANGELIC_DAMAGE_MODIFIER, 1.0);
        event.add(type, SupernaturalAttributes.DEMONIC_DAMAGE_MODIFIER, 1.0);
        event.add(type, SupernaturalAttributes.MAGIC_DAMAGE_MODIFIER, 1.0);
        event.add(type, SupernaturalAttributes.HOLY_DAMAGE_MODIFIER, 1.0);
    }
}
