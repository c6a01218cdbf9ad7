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

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ArtifactTest {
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
        assertTrue(AbilityAPI.getAbilitiesFrom(p).hasPermanently(ExampleAddon.FOCUS.get()));
        assertFalse(artifacts.equip(amulet));

        ArtifactInstance worn = artifacts.get(amulet).orElseThrow();
        ArtifactEvents.Unequip noUnequip = (s, i, e) -> e == p ? EventResult.interruptFalse() : EventResult.pass();
        ArtifactEvents.UNEQUIP.register(noUnequip);
        try {
            assertFalse(artifacts.unequip(amulet));
            assertSame(worn, artifacts.get(amulet).orElseThrow());
        } finally {
            ArtifactEvents.UNEQUIP.unregister(noUnequip);
        }
        assertTrue(artifacts.unequip(amulet));
        assertTrue(artifacts.get(amulet).isEmpty());
    }

    @Test
    void usingAnArtifactItemEquipsItsArtifact() {
        ServerPlayer p = TestWorld.player(0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new ArtifactItem(ExampleAddon.AMULET, new Item.Properties())));
        TestWorld.HOST.useItem(p, InteractionHand.MAIN_HAND);
        assertTrue(ArtifactAPI.getArtifactsFrom(p).get(ExampleAddon.AMULET.get()).isPresent());
        assertEquals(1, p.getMainHandItem().getCount());
    }
}
