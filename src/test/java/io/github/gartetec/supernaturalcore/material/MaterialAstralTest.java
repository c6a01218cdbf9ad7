/*
 * Tests the material lookup for item stacks and the astral queries: astral, perception,
 * possession, sight and reveal. Static initialisation does the setup. It registers four test
 * items, binds the silver item tag to one of them, and adds three providers that answer from
 * persistent-data flags, so a test makes a mob astral, perceiving or possessed by setting one
 * flag.
 */
package io.github.gartetec.supernaturalcore.material;

import static org.junit.jupiter.api.Assertions.*;

import io.github.gartetec.supernaturalcore.TestWorld;
import io.github.gartetec.supernaturalcore.astral.AstralAPI;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class MaterialAstralTest {
    /**
     * Static field initialisers run before the static block below, so these items exist when the
     * tag is bound.
     */
    private static final Item TAGGED = item("material_blade"), SILVER_RING = item("silver_ring"),
            SILVERFISH = item("silverfish_scale"), URANIUM = item("uranium_rod");

    static {
        // The silver tag holds only TAGGED, whose name gives no hint, so its material can come
        // only from the tag.
        BuiltInRegistries.ITEM.bindTags(Map.of(Material.SILVER.itemTag(), List.of(BuiltInRegistries.ITEM.wrapAsHolder(TAGGED))));
        AstralAPI.registerAstralProvider(e -> flag(e, "test:astral"));
        AstralAPI.registerPerceptionProvider(e -> flag(e, "test:perceives"));
        AstralAPI.registerPossessionProvider(e -> flag(e, "test:possessed"));
    }

    private static Item item(String name) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("test", name), new Item(new Item.Properties()));
    }

    private static boolean flag(LivingEntity e, String key) {
        return e.getPersistentData().getBoolean(key);
    }

    @Test
    void materialsComeFromTagsAndNames() {
        // Cases: TAGGED through the tag, silver_ring and iron ingot by name, silverfish_scale
        // nothing despite "silver" in its name, uranium_rod radioactive, and the empty stack
        // nothing.
        assertEquals(EnumSet.of(Material.SILVER), MaterialAPI.materialsOf(new ItemStack(TAGGED)));
        assertEquals(EnumSet.of(Material.SILVER), MaterialAPI.materialsOf(new ItemStack(SILVER_RING)));
        assertEquals(EnumSet.of(Material.IRON), MaterialAPI.materialsOf(new ItemStack(Items.IRON_INGOT)));
        assertEquals(EnumSet.noneOf(Material.class), MaterialAPI.materialsOf(new ItemStack(SILVERFISH)));
        assertEquals(EnumSet.of(Material.RADIOACTIVE), MaterialAPI.materialsOf(new ItemStack(URANIUM)));
        assertTrue(MaterialAPI.materialsOf(ItemStack.EMPTY).isEmpty());
    }

    @Test
    void holdsOrWearsChecksHandsAndArmor() {
        ServerPlayer p = TestWorld.player(0);
        assertFalse(MaterialAPI.holdsOrWears(p, Material.SILVER));
        // An armor piece counts for holdsOrWears, but wields does not look at armor, so it stays
        // false.
        p.getInventory().armor.set(2, new ItemStack(TAGGED));
        assertTrue(MaterialAPI.holdsOrWears(p, Material.SILVER));
        assertFalse(MaterialAPI.wields(p, Material.SILVER));
        // The offhand counts as holding.
        p.getInventory().offhand.set(0, new ItemStack(Items.IRON_INGOT));
        assertTrue(MaterialAPI.holdsOrWears(p, Material.IRON));
    }

    @Test
    void astralTargetsAreSeenOnlyByPerceiversAndThemselves() {
        Mob ghost = TestWorld.mob(EntityType.ZOMBIE), seer = TestWorld.mob(EntityType.ZOMBIE),
                plain = TestWorld.mob(EntityType.ZOMBIE);
        ghost.getPersistentData().putBoolean("test:astral", true);
        seer.getPersistentData().putBoolean("test:perceives", true);
        plain.getPersistentData().putBoolean("test:possessed", true);
        // The flags are independent: possession does not make plain astral, and being astral does
        // not make ghost possessed.
        assertTrue(AstralAPI.isAstral(ghost));
        assertFalse(AstralAPI.isAstral(plain));
        assertTrue(AstralAPI.isPossessed(plain));
        assertFalse(AstralAPI.isPossessed(ghost));
        // The first argument is the viewer: an astral mob sees itself and non-astral mobs, a mob
        // without perception cannot see it, and a perceiver can.
        assertTrue(AstralAPI.canSee(ghost, ghost));
        assertTrue(AstralAPI.canSee(ghost, plain));
        assertFalse(AstralAPI.canSee(plain, ghost));
        assertTrue(AstralAPI.canSee(seer, ghost));

        assertFalse(AstralAPI.isRevealed(ghost));
        AstralAPI.setRevealed(ghost, true);
        assertTrue(AstralAPI.isRevealed(ghost));
        // Clearing the reveal removes the key instead of storing false, as the next check shows.
        AstralAPI.setRevealed(ghost, false);
        assertFalse(AstralAPI.isRevealed(ghost));
        assertFalse(ghost.getPersistentData().contains(AstralAPI.REVEALED_KEY));
        List.of(ghost, seer, plain).forEach(Mob::discard);
    }
}
