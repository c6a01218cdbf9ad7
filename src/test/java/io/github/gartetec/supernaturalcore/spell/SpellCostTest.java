/*
 * Checks how a spell's costs are charged, refused and refunded when cast through SpellAPI, using
 * three TestSpell instances whose cast arguments force success, failure or an exception. Each test
 * sets the caster's pools, health or inventory, casts, and then compares the result, the refusal
 * chat text, the spell's recorded casts and the resources left. The spells are static and their
 * casts lists keep growing across tests, so the tests compare list sizes before and after a cast
 * rather than absolute counts.
 */
package io.github.gartetec.supernaturalcore.spell;

import static io.github.gartetec.supernaturalcore.TestWorld.lastChat;
import static io.github.gartetec.supernaturalcore.TestWorld.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.gartetec.supernaturalcore.energy.EnergyAPI;
import io.github.gartetec.supernaturalcore.grace.GraceAPI;
import io.github.gartetec.supernaturalcore.soul.SoulAPI;
import io.github.gartetec.supernaturalcore.spell.cost.EnergyCost;
import io.github.gartetec.supernaturalcore.spell.cost.GraceCost;
import io.github.gartetec.supernaturalcore.spell.cost.HealthCost;
import io.github.gartetec.supernaturalcore.spell.cost.ItemCost;
import io.github.gartetec.supernaturalcore.spell.cost.SoulCost;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class SpellCostTest {
    /**
     * Energy 10 plus soul 5 with a cooldown of 0, so a second cast in the same test is not blocked
     * by the first.
     */
    static final TestSpell POOLS = TestSpell.register("cost_pools", TestSpell.props(SpellCategory.UTILITY)
            .cooldown(0).costs(new EnergyCost(10), new SoulCost(5)));
    /**
     * Has a cooldown of 100 so the test can see that only a successful cast starts it.
     */
    static final TestSpell BODY = TestSpell.register("cost_body", TestSpell.props(SpellCategory.UTILITY)
            .cooldown(100).costs(new GraceCost(4), new HealthCost(5)));
    static final TestSpell STICKS = TestSpell.register("cost_sticks", TestSpell.props(SpellCategory.UTILITY)
            .cooldown(0).costs(ItemCost.of(Items.STICK, 5)));

    /**
     * The varargs become the cast args that TestSpell checks for "fail", "throw" or "veto".
     */
    private static SpellResult cast(ServerPlayer caster, Spell spell, String... args) {
        return SpellAPI.cast(caster, spell, null, null, List.of(args));
    }

    /**
     * Total stick count across a slot list, however the sticks are split between stacks; stacks of
     * anything else, empty ones included, add nothing.
     */
    private static int sticks(List<ItemStack> slots) {
        return slots.stream().filter(s -> s.is(Items.STICK)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void anUnaffordableCostChargesNoneOfTheOthers() {
        ServerPlayer caster = player(2);
        EnergyAPI.getEnergyFrom(caster).setEnergy(50);
        SoulAPI.getSoulFrom(caster).setSoul(4);
        int casts = POOLS.casts.size();
        // Energy 50 covers the 10, but soul 4 is one short of 5, so the whole cast is refused
        // before the spell runs.
        assertEquals(SpellResult.FAILED, cast(caster, POOLS));
        assertEquals("You cannot cast " + POOLS.key() + ": it costs 5 soul.", lastChat(caster));
        // The unchanged casts size shows TestSpell.cast never ran, and energy still at 50 shows
        // the affordable energy cost was not taken either.
        assertEquals(casts, POOLS.casts.size());
        assertEquals(50, EnergyAPI.getEnergy(caster));
        assertEquals(4, SoulAPI.getSoul(caster));

        // With exactly 5 soul the cast succeeds (energy 50 - 10 = 40, soul 5 - 5 = 0), so a pool
        // equal to its cost is enough.
        SoulAPI.addSoul(caster, 1);
        assertEquals(SpellResult.SUCCESS, cast(caster, POOLS));
        assertEquals(40, EnergyAPI.getEnergy(caster));
        assertEquals(0, SoulAPI.getSoul(caster));
    }

    @Test
    void aFailedOrThrowingSpellRefundsEveryCostAndGetsNoCooldown() {
        ServerPlayer caster = player(2);
        GraceAPI.getGraceFrom(caster).setGrace(10);
        // Health 5 against a health cost of 5 is refused, unlike soul, where a pool equal to the
        // cost was enough.
        caster.setHealth(5);
        assertEquals(SpellResult.FAILED, cast(caster, BODY));
        assertEquals("You cannot cast " + BODY.key() + ": it costs 5 health.", lastChat(caster));

        caster.setHealth(12);
        // Both a spell that returns FAILED and one that throws must run (casts grows by one), yet
        // both end as FAILED with grace 10 and health 12 restored.
        for (String outcome : List.of("fail", "throw")) {
            int casts = BODY.casts.size();
            assertEquals(SpellResult.FAILED, cast(caster, BODY, outcome));
            assertEquals(casts + 1, BODY.casts.size());
            assertEquals(10, GraceAPI.getGrace(caster), outcome);
            assertEquals(12, caster.getHealth(), outcome);
        }
        // Neither failed outcome starts the cooldown.
        assertFalse(SpellAPI.getSpellsFrom(caster).isOnCooldown(BODY));

        // A plain cast succeeds: grace 10 - 4 = 6, health 12 - 5 = 7, and only now is the spell on
        // cooldown.
        assertEquals(SpellResult.SUCCESS, cast(caster, BODY));
        assertEquals(6, GraceAPI.getGrace(caster));
        assertEquals(7, caster.getHealth());
        assertTrue(SpellAPI.getSpellsFrom(caster).isOnCooldown(BODY));
    }

    @Test
    void itemsArePaidFromInventoryThenOffhandRefundedExactlyAndFreeInCreative() {
        ServerPlayer caster = player(2);
        Inventory inventory = caster.getInventory();
        // 3 sticks in main inventory slot 4 and 4 in the offhand, 7 in all against a cost of 5.
        inventory.items.set(4, new ItemStack(Items.STICK, 3));
        inventory.offhand.set(0, new ItemStack(Items.STICK, 4));

        // The failed cast paid 3 from the inventory and 2 from the offhand, then refunded all 5
        // into the inventory, so the offhand stays at 2 and the inventory reaches 5 rather than 3.
        assertEquals(SpellResult.FAILED, cast(caster, STICKS, "fail"));
        assertEquals(5, sticks(inventory.items));
        assertEquals(2, sticks(inventory.offhand));

        // Now the inventory alone holds 5, so it pays everything and the 2 sticks in the offhand
        // are untouched.
        assertEquals(SpellResult.SUCCESS, cast(caster, STICKS));
        assertEquals(0, sticks(inventory.items));
        assertEquals(2, sticks(inventory.offhand));
        // Only 2 sticks remain, so the cast is refused with a message that gives the count and the
        // item's display name.
        assertEquals(SpellResult.FAILED, cast(caster, STICKS));
        assertEquals("You cannot cast " + STICKS.key() + ": it costs 5x " + new ItemStack(Items.STICK).getHoverName().getString()
                + ".", lastChat(caster));

        // With instabuild set, the cast succeeds on those 2 sticks and takes none of them.
        caster.getAbilities().instabuild = true;
        assertEquals(SpellResult.SUCCESS, cast(caster, STICKS));
        assertEquals(2, sticks(inventory.offhand));
    }
}
