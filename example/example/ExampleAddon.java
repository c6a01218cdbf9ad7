/*
 * Registers an example race, ability, spell and artifact with SupernaturalCore. Four deferred
 * registers are created when the class loads, each bound to one of the library's registries under
 * the mod id. The mod constructor then registers one entry in each and keeps the returned
 * suppliers in public static fields. The vampire race and the amulet both hand out Focus by
 * reading FOCUS, so they rely on the constructor having run first.
 */
package example;

import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;
import io.github.gartetec.supernaturalcore.artifact.api.ArtifactAPI;
import io.github.gartetec.supernaturalcore.artifact.api.ArtifactInstance;
import io.github.gartetec.supernaturalcore.artifact.api.SupernaturalArtifact;
import io.github.gartetec.supernaturalcore.attribute.SupernaturalAttributes;
import io.github.gartetec.supernaturalcore.race.api.RaceAPI;
import io.github.gartetec.supernaturalcore.race.api.SupernaturalRace;
import io.github.gartetec.supernaturalcore.race.api.SupernaturalRaceInstance;
import io.github.gartetec.supernaturalcore.registry.RegistrySupplier;
import io.github.gartetec.supernaturalcore.registry.SupernaturalDeferredRegister;
import io.github.gartetec.supernaturalcore.spell.Spell;
import io.github.gartetec.supernaturalcore.spell.SpellAPI;
import io.github.gartetec.supernaturalcore.spell.SpellCastContext;
import io.github.gartetec.supernaturalcore.spell.SpellCategory;
import io.github.gartetec.supernaturalcore.spell.SpellResult;
import io.github.gartetec.supernaturalcore.spell.SpellTargeting;
import io.github.gartetec.supernaturalcore.spell.cost.EnergyCost;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/**
 * A short example of a mod built on SupernaturalCore: one race, one ability, one spell and one
 * artifact, registered through the public registries.
 */
@Mod(ExampleAddon.MOD_ID)
public final class ExampleAddon {
    public static final String MOD_ID = "examplemod";

    private static final SupernaturalDeferredRegister<SupernaturalAbility> ABILITIES =
            SupernaturalDeferredRegister.create(AbilityAPI.getAbilityRegistry(), MOD_ID);
    private static final SupernaturalDeferredRegister<SupernaturalRace> RACES =
            SupernaturalDeferredRegister.create(RaceAPI.getRaceRegistry(), MOD_ID);
    private static final SupernaturalDeferredRegister<Spell> SPELLS =
            SupernaturalDeferredRegister.create(SpellAPI.getSpellRegistry(), MOD_ID);
    private static final SupernaturalDeferredRegister<SupernaturalArtifact> ARTIFACTS =
            SupernaturalDeferredRegister.create(ArtifactAPI.getArtifactRegistry(), MOD_ID);

    /**
     * Null until the constructor assigns it, so calling FOCUS.get() before then throws a
     * NullPointerException.
     */
    public static RegistrySupplier<SupernaturalAbility> FOCUS;
    public static RegistrySupplier<SupernaturalRace> VAMPIRE;
    public static RegistrySupplier<Spell> MEND;
    public static RegistrySupplier<SupernaturalArtifact> AMULET;

    public ExampleAddon(IEventBus modBus) {
        FOCUS = ABILITIES.register("focus", Focus::new);
        VAMPIRE = RACES.register("vampire", Vampire::new);
        MEND = SPELLS.register("mend", Mend::new);
        AMULET = ARTIFACTS.register("amulet", Amulet::new);
    }

    /** Pressed and held: raises spiritual pressure while held. */
    static final class Focus extends SupernaturalAbility {
        Focus() {
            // The modifier id examplemod:focus adds 5 to spiritual pressure, and only while the
            // ability is held.
            addHeldAttributeModifier(SupernaturalAttributes.SPIRITUAL_PRESSURE,
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "focus"), 5.0, AttributeModifier.Operation.ADD_VALUE);
        }

        @Override
        public boolean canTick(SupernaturalAbilityInstance instance, LivingEntity user) {
            // Returning true lets the ability's tick hook run every time the library checks.
            return true;
        }

        @Override
        public boolean onHeld(SupernaturalAbilityInstance instance, LivingEntity user, int ticksHeld) {
            // Returning true keeps Focus held for as long as the key is down; returning false
            // would end it.
            return true;
        }
    }

    /** Gives Focus, more energy, heals once a second, and can hold its race power for three seconds. */
    static final class Vampire extends SupernaturalRace {
        Vampire() {
            // Adds 50 to maximum energy. RaceStorage.setRace applies it when the race is gained
            // and removes it by this id when the race changes.
            addAttributeModifier(SupernaturalAttributes.MAX_ENERGY,
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "vampire"), 50.0, AttributeModifier.Operation.ADD_VALUE);
        }

        @Override
        public List<SupernaturalAbility> getIntrinsicAbilities(SupernaturalRaceInstance instance, LivingEntity entity) {
            // FOCUS.get() is read on each call. setRace learns Focus and records it as obtained
            // from the race, unless the entity already has it permanently.
            return List.of(FOCUS.get());
        }

        @Override
        public void onTick(SupernaturalRaceInstance instance, LivingEntity entity) {
            // Runs once a second because canTick keeps its default of true, so the entity regains
            // 1 health (half a heart) each second.
            entity.heal(1.0F);
        }

        @Override
        public boolean onHeld(SupernaturalRaceInstance instance, LivingEntity entity, int ticksHeld) {
            // The held count starts at 1, so this returns true for ticks 1 through 59 and false on
            // tick 60, about three seconds at 20 ticks a second. Returning false interrupts the
            // ability, which skips onRelease and the cooldown. Only a release before tick 60 sets
            // the five-second cooldown.
            return ticksHeld < 60;
        }

        @Override
        public int getAbilityCooldown(SupernaturalRaceInstance instance, LivingEntity entity) {
            // In seconds. releaseHeldAbility applies it after onRelease, and startHeldAbility
            // refuses a new press while the cooldown stays above zero.
            return 5;
        }
    }

    /** Heals the caster for 10 energy. */
    static final class Mend extends Spell {
        Mend() {
            // Targets the caster only and charges 10 energy through EnergyCost.
            super(new Spell.Properties().category(SpellCategory.HEALING).targeting(SpellTargeting.SELF)
                    .costs(new EnergyCost(10)));
        }

        @Override
        public SpellResult cast(SpellCastContext ctx) {
            // With SELF targeting the target is the caster, so this restores 4 health (two
            // hearts).
            ctx.target().heal(4.0F);
            return SpellResult.SUCCESS;
        }
    }

    /** Worn, it grants Focus. */
    static final class Amulet extends SupernaturalArtifact {
        @Override
        public List<SupernaturalAbility> getGrantedAbilities(ArtifactInstance artifact, LivingEntity owner) {
            // Builds a new one-element list on each call from FOCUS, so FOCUS must be assigned
            // before the artifact is queried.
            return List.of(FOCUS.get());
        }
    }
}
