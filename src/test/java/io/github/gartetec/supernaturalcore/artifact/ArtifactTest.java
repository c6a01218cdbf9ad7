/*
 * Tests artifacts: equipping and unequipping through cancellable events, abilities an equipped
 * artifact grants, and equipping by using an artifact item. Charm counts its unequip hook in
 * persistent data, so the test can tell whether a vetoed unequip still ran it. Veto listeners are
 * removed in finally blocks so later tests can equip and unequip freely.
 */
package io.github.gartetec.supernaturalcore.artifact;

import static org.junit.jupiter.api.Assertions.*;

import example.ExampleAddon;
import io.github.gartetec.supernaturalcore.TestWorld;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.artifact.api.ArtifactAPI;
import io.github.gartetec.supernaturalcore.artifact.api.ArtifactEvents;
import io.github.gartetec.supernaturalcore.artifact.api.ArtifactInstance;
import io.github.gartetec.supernaturalcore.artifact.api.Artifacts;
import io.github.gartetec.supernaturalcore.artifact.api.SupernaturalArtifact;
import io.github.gartetec.supernaturalcore.artifact.item.ArtifactItem;
import io.github.gartetec.supernaturalcore.event.EventResult;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ArtifactTest {
    /** Its instances are a subclass; counts its unequips in the owner's persistent data. */
    static final class Charm extends SupernaturalArtifact {
        @Override
        public ArtifactInstance createDefaultInstance() {
            // An anonymous subclass, so the check that charm.copy() equals charm covers instances
            // of a subclass.
            return new ArtifactInstance(this) {};
        }

        @Override
        public void onUnequip(ArtifactInstance artifact, LivingEntity entity) {
            // getInt gives 0 when the key is missing, so the first unequip stores 1.
            entity.getPersistentData().putInt("unequip", entity.getPersistentData().getInt("unequip") + 1);
        }
    }

    static final SupernaturalArtifact CHARM = ArtifactAPI.getArtifactRegistry()
            .register(ResourceLocation.fromNamespaceAndPath("test", "charm"), Charm::new).get();

    @Test
    void equipAndUnequipGoThroughTheirEventsAndEquipGrantsAbilities() {
        ServerPlayer p = TestWorld.player(0);
        Artifacts artifacts = ArtifactAPI.getArtifactsFrom(p);
        SupernaturalArtifact amulet = ExampleAddon.AMULET.get();
        ArtifactEvents.Equip noEquip = (s, i, e) -> e == p ? EventResult.interruptFalse() : EventResult.pass();
        ArtifactEvents.EQUIP.register(noEquip);
        try {
            assertFalse(artifacts.equip(amulet));
            assertTrue(artifacts.get(amulet).isEmpty());
        } finally {
            ArtifactEvents.EQUIP.unregister(noEquip);
        }
        assertTrue(AbilityAPI.getAbilitiesFrom(p).getAbility(ExampleAddon.FOCUS.get()).isEmpty());
        assertTrue(artifacts.equip(amulet));
        // Equipping the example amulet makes FOCUS a permanent ability of the wearer, and a second
        // equip of the same artifact returns false.
        assertTrue(AbilityAPI.getAbilitiesFrom(p).hasPermanently(ExampleAddon.FOCUS.get()));
        assertFalse(artifacts.equip(amulet));

        ArtifactInstance worn = artifacts.get(amulet).orElseThrow();
        assertTrue(artifacts.equip(CHARM));
        ArtifactInstance charm = artifacts.get(CHARM).orElseThrow();
        assertEquals(charm, charm.copy());
        ArtifactEvents.Unequip noUnequip = (s, i, e) -> e == p ? EventResult.interruptFalse() : EventResult.pass();
        ArtifactEvents.UNEQUIP.register(noUnequip);
        try {
            // Under the veto, unequip returns false for both, the amulet's instance stays the same
            // object, and Charm's onUnequip does not run, leaving its counter at 0.
            assertFalse(artifacts.unequip(amulet));
            assertSame(worn, artifacts.get(amulet).orElseThrow());
            assertFalse(artifacts.unequip(CHARM));
            assertEquals(0, p.getPersistentData().getInt("unequip"));
        } finally {
            ArtifactEvents.UNEQUIP.unregister(noUnequip);
        }
        assertTrue(artifacts.unequip(amulet));
        assertTrue(artifacts.get(amulet).isEmpty());
        assertTrue(artifacts.unequip(CHARM));
        assertEquals(1, p.getPersistentData().getInt("unequip"));
    }

    @Test
    void usingAnArtifactItemEquipsItsArtifact() {
        ServerPlayer p = TestWorld.player(0);
        // Using an artifact item built for AMULET equips that artifact and leaves the stack's
        // count at 1, so the item is not used up.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new ArtifactItem(ExampleAddon.AMULET, new Item.Properties())));
        TestWorld.HOST.useItem(p, InteractionHand.MAIN_HAND);
        assertTrue(ArtifactAPI.getArtifactsFrom(p).get(ExampleAddon.AMULET.get()).isPresent());
        assertEquals(1, p.getMainHandItem().getCount());
    }
}
