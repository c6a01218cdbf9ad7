/*
 * Tests item attachment: points a player's tracked items gain over time and from clicks, which
 * stacks are trackable, decay and saving of the per-world store, the checkattachment command and
 * the codec of the item component. Values are read back through the overworld's
 * WorldAttachmentData, keyed by the player's UUID and the id ItemAttachment.getItemId gives the
 * stack. Tests that log a player in log that player out at the end.
 */
package io.github.gartetec.supernaturalcore.attachment;

import static io.github.gartetec.supernaturalcore.TestWorld.HOST;
import static org.junit.jupiter.api.Assertions.*;

import io.github.gartetec.supernaturalcore.TestWorld;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

class ItemAttachmentTest {

    private static int value(ServerPlayer p, ItemStack stack) {
        // Looks the value up in the overworld's store by the player's UUID and the stack's item
        // id.
        return WorldAttachmentData.get(HOST.overworld()).getAttachment(p.getUUID(), ItemAttachment.getItemId(stack));
    }

    @Test
    void heldItemsGainTwiceAsFastAsArmorAndCurios() {
        ServerPlayer p = TestWorld.player(0);
        // Three separate stacks of the same item, so each is checked under its own id.
        ItemStack hand = new ItemStack(Items.IRON_SWORD), armor = new ItemStack(Items.IRON_SWORD),
                curio = new ItemStack(Items.IRON_SWORD);
        p.setItemInHand(InteractionHand.MAIN_HAND, hand);
        p.getInventory().armor.set(0, armor);
        CuriosApi.setSlots(p, 2);
        CuriosApi.getCuriosInventory(p).orElseThrow().getEquippedCurios().setStackInSlot(1, curio);
        // At 49 ticks the held sword has nothing; the 50th gives it 1, while armour and curio get
        // their first point only at tick 100, where the held sword reaches 2.
        HOST.tick(49);
        assertEquals(0, value(p, hand));
        HOST.tick(1);
        assertEquals(1, value(p, hand));
        assertEquals(0, value(p, armor));
        HOST.tick(50);
        assertEquals(2, value(p, hand));
        assertEquals(1, value(p, armor));
        assertEquals(1, value(p, curio));
        HOST.logout(p);
    }

    @Test
    void clickBonusesHaveCooldownsAndEmptySwingsGiveNothing() {
        ServerPlayer p = TestWorld.localPlayer(0);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        p.setItemInHand(InteractionHand.MAIN_HAND, sword);
        Minecraft.getInstance().player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        // Worked numbers: the first use gives 100; a second use at once plus a hit bring it to
        // 110; a second hit adds nothing; 100 ticks of holding add 2 for 112; an empty swing adds
        // nothing; then a hit and a use, both off cooldown, add 10 and 100 for 222.
        HOST.useItem(p, InteractionHand.MAIN_HAND);
        assertEquals(100, value(p, sword));
        HOST.useItem(p, InteractionHand.MAIN_HAND);
        HOST.leftClick(p, true);
        assertEquals(110, value(p, sword));
        HOST.leftClick(p, true);
        assertEquals(110, value(p, sword));
        HOST.tick(100);
        assertEquals(112, value(p, sword));
        HOST.leftClick(p, false);
        assertEquals(112, value(p, sword));
        HOST.leftClick(p, true);
        HOST.useItem(p, InteractionHand.MAIN_HAND);
        assertEquals(222, value(p, sword));
        HOST.logout(p);
    }

    @Test
    void containersAndStackablesAreExcludedUntilAnvilUse() {
        ServerPlayer p = TestWorld.player(0);
        assertTrue(ItemAttachment.isTrackable(new ItemStack(Items.IRON_SWORD)));
        // A bundle, a shulker box and a stack of sticks are all refused.
        for (var item : new net.minecraft.world.item.Item[] {Items.BUNDLE, Items.SHULKER_BOX, Items.STICK}) {
            assertFalse(ItemAttachment.isTrackable(new ItemStack(item)), item.toString());
        }
        // Per the assertions, the repair with two iron ingots leaves a trackable stack in slot 0
        // and the one with a chest a non-trackable stack in slot 1.
        HOST.anvilRepair(p, new ItemStack(Items.IRON_INGOT, 2));
        HOST.anvilRepair(p, new ItemStack(Items.CHEST));
        assertTrue(ItemAttachment.isTrackable(p.getInventory().items.get(0)));
        assertFalse(ItemAttachment.isTrackable(p.getInventory().items.get(1)));
        HOST.logout(p);
    }

    @Test
    void pointsDecayAfterDecayTicksAndSurviveASave() {
        UUID player = UUID.randomUUID(), fresh = UUID.randomUUID(), stale = UUID.randomUUID();
        WorldAttachmentData data = WorldAttachmentData.get(HOST.overworld());
        // Stale is stamped at 1000 and fresh at 1001; decaying at 1000 + DECAY_TICKS keeps stale
        // at 5, one tick later it is 0, so an entry decays only once more than DECAY_TICKS have
        // passed since its stamp.
        data.addAttachment(player, stale, 5, 1000);
        data.addAttachment(player, fresh, 7, 1001);
        data.decay(player, 1000 + WorldAttachmentData.DECAY_TICKS);
        assertEquals(5, data.getAttachment(player, stale));
        data.decay(player, 1001 + WorldAttachmentData.DECAY_TICKS);
        assertEquals(0, data.getAttachment(player, stale));
        // After the save, get returns a different object, so the values below come back through
        // the saved data.
        HOST.overworld().getDataStorage().save();
        WorldAttachmentData reloaded = WorldAttachmentData.get(HOST.overworld());
        assertNotSame(data, reloaded);
        assertEquals(7, reloaded.getAttachment(player, fresh));
        assertEquals(0, reloaded.getAttachment(player, stale));
    }

    @Test
    void checkAttachmentReportsTheHeldItemsValue() {
        ServerPlayer p = TestWorld.player(0);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        p.setItemInHand(InteractionHand.MAIN_HAND, sword);
        HOST.command(p, "/supernaturalcore checkattachment");
        // Before any use the sword carries no id, so the command reports that; one use gives it
        // 100.
        assertEquals("This item has no attachment id yet.", TestWorld.lastChat(p));
        HOST.useItem(p, InteractionHand.MAIN_HAND);
        HOST.command(p, "/supernaturalcore checkattachment");
        assertEquals("Attachment value: 100", TestWorld.lastChat(p));
        HOST.logout(p);
    }

    @Test
    void componentCodecRoundTripsAndRefusesMissingFields() {
        ItemAttachmentData data = new ItemAttachmentData(UUID.randomUUID(), true);
        JsonElement json = ItemAttachmentData.CODEC.encodeStart(JsonOps.INSTANCE, data).getOrThrow();
        assertEquals(data, ItemAttachmentData.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
        JsonElement partial = JsonParser.parseString("{\"item_id\":\"" + data.itemId() + "\"}");
        // Json holding only item_id fails to parse, so both fields are required.
        assertTrue(ItemAttachmentData.CODEC.parse(JsonOps.INSTANCE, partial).result().isEmpty());
    }
}
