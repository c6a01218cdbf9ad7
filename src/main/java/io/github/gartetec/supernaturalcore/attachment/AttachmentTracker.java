/*
 * Turns hold time and clicks into per-item attachment points, which it passes to
 * WorldAttachmentData.addAttachment on the server. tickPlayer is meant to be called once per
 * player per server tick, and tickCooldowns counts the click cooldowns down by one per call;
 * neither is called by this class. init puts one instance on the NeoForge event bus for the click,
 * anvil and logout handlers. Partial hold progress is kept only in memory in HOLD_TIMES, keyed by
 * player and then by item UUID, while earned points go to the saved world data.
 */
package io.github.gartetec.supernaturalcore.attachment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Tracks hold-time attachment for all players and handles click bonuses.
 *
 * Hold rules (server side only):
 *  - Each tick, held items (main hand and offhand) add 2 hold progress,
 *    worn armor and curios add 1.
 *  - Every TICKS_PER_ATTACHMENT of progress grants 1 attachment point.
 *
 * Click bonuses (each with its own BONUS_COOLDOWN per player):
 *  - Right-click with a trackable item: +100.
 *  - Left-click with a trackable main-hand item: +10.
 */
public final class AttachmentTracker {

    // Hold progress needed for one attachment point
    private static final int TICKS_PER_ATTACHMENT = 100;
    /**
     * Measured in tickCooldowns calls, not time; with one call per tick this is 100 ticks.
     */
    private static final int BONUS_COOLDOWN = 100;

    /**
     * Player UUID to item UUID to hold progress, always kept below TICKS_PER_ATTACHMENT; memory
     * only, so partial progress is lost on logout or restart.
     */
    private static final Map<UUID, Map<UUID, Integer>> HOLD_TIMES = new ConcurrentHashMap<>();
    /**
     * Remaining right-click cooldown per player; tickCooldowns clamps entries at 0 instead of
     * removing them.
     */
    private static final Map<UUID, Integer> RIGHT_CLICK_CD = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> LEFT_CLICK_CD = new ConcurrentHashMap<>();

    // ── registration ───────────────────────────────────────────────────────────

    private static AttachmentTracker INSTANCE;

    /**
     * The null check means repeated calls register the handlers only once.
     */
    public static void init() {
        if (INSTANCE == null) {
            INSTANCE = new AttachmentTracker();
            NeoForge.EVENT_BUS.register(INSTANCE);
        }
    }

    private AttachmentTracker() {}

    // ── per-tick hold tracking ─────────────────────────────────────────────────

    /**
     * Called once per player per server tick.
     */
    public static void tickPlayer(ServerPlayer player) {
        if (player.level().isClientSide()) return;

        // A player's inner map is created on their first tick and reused until logout removes it.
        var times = HOLD_TIMES.computeIfAbsent(player.getUUID(), k -> new ConcurrentHashMap<>());

        // Main hand — +2 per tick
        track(player, times, player.getMainHandItem(),  2);
        // Offhand — same as main hand, +2 per tick
        track(player, times, player.getOffhandItem(),   2);
        // Armor slots — +1 per tick
        for (ItemStack stack : player.getArmorSlots()) {
            track(player, times, stack, 1);
        }
        // Curios slots
        for (ItemStack stack : getCuriosStacks(player)) {
            track(player, times, stack, 1);
        }

        // Decay runs once every 20 player ticks, so an expired entry can outlast DECAY_TICKS by up
        // to 19 ticks.
        if (player.tickCount % 20 == 0) {
            long now = player.level().getGameTime();
            WorldAttachmentData.get(player.serverLevel())
                    .decay(player.getUUID(), now);
        }
    }

    /**
     * Adds rate to the item's progress and turns each full TICKS_PER_ATTACHMENT into one point,
     * keeping the remainder. Example: progress 98 plus rate 2 gives 100, which books 1 point and
     * stores 0; an item held only in the main hand earns a point every 50 ticks.
     */
    private static void track(ServerPlayer player, Map<UUID, Integer> times, ItemStack stack, int rate) {
        if (!ItemAttachment.isTrackable(stack)) return;
        // The first time a trackable item is seen, this may write a new UUID onto the stack.
        UUID itemId = ItemAttachment.getItemId(stack);
        int prev = times.getOrDefault(itemId, 0);
        int next = prev + rate;
        // Rates are 1 or 2 and stored progress stays below 100, so one subtraction is enough and
        // at most one point is earned per call.
        if (next >= TICKS_PER_ATTACHMENT) {
            next -= TICKS_PER_ATTACHMENT;
            WorldAttachmentData.get(player.serverLevel())
                    .addAttachment(player.getUUID(), itemId, 1, player.level().getGameTime());
        }
        times.put(itemId, next);
    }

    /**
     * Collects every equipped curio slot, including empty ones, which track then skips; the list
     * is empty when the entity has no curios inventory.
     */
    private static List<ItemStack> getCuriosStacks(LivingEntity entity) {
        List<ItemStack> stacks = new ArrayList<>();
        CuriosApi.getCuriosInventory(entity).ifPresent(handler -> {
            IItemHandlerModifiable equipped = handler.getEquippedCurios();
            for (int i = 0; i < equipped.getSlots(); i++) {
                stacks.add(equipped.getStackInSlot(i));
            }
        });
        return stacks;
    }

    // ── click bonuses ──────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onRightClick(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // The cooldown starts only after a bonus is granted, so a click with an untracked item
        // does not use it up.
        if (!cooldownOver(RIGHT_CLICK_CD, player.getUUID())) return;

        // A trackable main-hand item wins, then a trackable offhand item; if neither is trackable,
        // the main-hand stack is returned and the check below stops.
        ItemStack stack = priorityHand(player, InteractionHand.MAIN_HAND);
        if (!ItemAttachment.isTrackable(stack)) return;

        UUID itemId = ItemAttachment.getItemId(stack);
        // The cast relies on the client-side return above.
        WorldAttachmentData.get(((ServerPlayer) player).serverLevel())
                .addAttachment(player.getUUID(), itemId, 100, player.level().getGameTime());
        setCooldown(RIGHT_CLICK_CD, player.getUUID());
    }

    @SubscribeEvent
    public void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        // Block clicks and empty-air clicks share one bonus path and one cooldown.
        applyLeftClickBonus(event.getEntity());
    }

    @SubscribeEvent
    public void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        applyLeftClickBonus(event.getEntity());
    }

    private static void applyLeftClickBonus(Player player) {
        if (player.level().isClientSide()) return;
        if (!cooldownOver(LEFT_CLICK_CD, player.getUUID())) return;

        // Left clicks count only the main hand, unlike right clicks.
        ItemStack stack = player.getMainHandItem();
        if (!ItemAttachment.isTrackable(stack)) return;

        UUID itemId = ItemAttachment.getItemId(stack);
        WorldAttachmentData.get(((ServerPlayer) player).serverLevel())
                .addAttachment(player.getUUID(), itemId, 10, player.level().getGameTime());
        setCooldown(LEFT_CLICK_CD, player.getUUID());
    }

    private static ItemStack priorityHand(Player player, InteractionHand preferred) {
        ItemStack main = player.getMainHandItem();
        if (preferred == InteractionHand.MAIN_HAND && ItemAttachment.isTrackable(main)) return main;
        ItemStack off = player.getOffhandItem();
        if (ItemAttachment.isTrackable(off)) return off;
        return main;
    }

    // ── cooldown helpers ───────────────────────────────────────────────────────

    // True when the cooldown has run out
    private static boolean cooldownOver(Map<UUID, Integer> cooldowns, UUID player) {
        // A player with no entry counts as ready.
        return cooldowns.getOrDefault(player, 0) <= 0;
    }

    private static void setCooldown(Map<UUID, Integer> cooldowns, UUID player) {
        cooldowns.put(player, BONUS_COOLDOWN);
    }

    public static void tickCooldowns() {
        tickCooldownMap(RIGHT_CLICK_CD);
        tickCooldownMap(LEFT_CLICK_CD);
    }

    private static void tickCooldownMap(Map<UUID, Integer> cooldowns) {
        // Decrements every entry by one and clamps at 0, so a cooldown of BONUS_COOLDOWN is over
        // after that many calls.
        cooldowns.replaceAll((u, v) -> v > 0 ? v - 1 : 0);
    }

    // ── anvil ──────────────────────────────────────────────────────────────────

    /** An item taken from an anvil becomes trackable even when it stacks. */
    @SubscribeEvent
    public void onAnvilRepair(AnvilRepairEvent event) {
        // Marks the anvil output so that stackable items pass isTrackable; items with a max stack
        // size of 1 already qualify without it.
        ItemAttachment.markUsedInAnvil(event.getOutput());
    }

    // ── player lifecycle ───────────────────────────────────────────────────────

    @SubscribeEvent
    public void onPlayerQuit(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only in-memory hold progress is dropped here; earned points stay in WorldAttachmentData.
        HOLD_TIMES.remove(event.getEntity().getUUID());
    }
}
