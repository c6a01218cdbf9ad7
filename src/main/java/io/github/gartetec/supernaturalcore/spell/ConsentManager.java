/*
 * Holds spell casts that are waiting for a target player's consent. prompt stores a Pending entry
 * under a fresh six-character id, sends the target clickable accept and deny commands, and tells
 * the caster. accept, deny and tick each remove the entry before acting. They then either resume
 * the cast through SpellAPI or refund the caster's already-paid costs. All static methods share
 * one concurrent map, so a successful accept, deny or expiry removes the id and later calls with
 * it get the "unknown" reply.
 */
package io.github.gartetec.supernaturalcore.spell;

import io.github.gartetec.supernaturalcore.debug.SupernaturalDebug;
import io.github.gartetec.supernaturalcore.spell.cost.SpellCost;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ConsentManager {

    /**
     * At 20 ticks per second this is 600 ticks, matching the "30s" shown in the prompt.
     */
    public static final int EXPIRY_TICKS = 20 * 30;

    /**
     * The alphabet has 32 symbols, so six characters give 32^6 = 1,073,741,824 possible ids.
     */
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public record Pending(
            String id,
            SpellCastContext ctx,
            List<SpellCost> paidCosts,
            UUID targetUuid,
            long expiryTick) {}

    private static final Map<String, Pending> PENDING = new ConcurrentHashMap<>();

    private ConsentManager() {}

    static String newId() {
        StringBuilder sb = new StringBuilder(6);
        for (int i = 0; i < 6; i++) {
            sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    public static Pending prompt(SpellCastContext ctx, List<SpellCost> paidCosts) {
        ServerPlayer caster = ctx.casterPlayer();
        // The target is cast straight to ServerPlayer, so ctx.target() must be a player here or
        // the cast throws.
        ServerPlayer target = (ServerPlayer) ctx.target();

        String id;
        // A new id is drawn until it does not clash with any pending one.
        do {
            id = newId();
        } while (PENDING.containsKey(id));

        // Expiry is an absolute game time: the current time plus 600 ticks.
        long expiry = caster.level().getGameTime() + EXPIRY_TICKS;
        // paidCosts is copied, so later changes to the caller's list cannot alter what gets
        // refunded.
        Pending pending = new Pending(id, ctx, new ArrayList<>(paidCosts),
                target.getUUID(), expiry);
        PENDING.put(id, pending);

        MutableComponent accept = Component.literal("[Accept]").withStyle(s -> s
                .withColor(ChatFormatting.GREEN).withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                        "/supernaturalcore accept " + pending.id()))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.literal("/supernaturalcore accept " + pending.id()))));
        MutableComponent deny = Component.literal("[Deny]").withStyle(s -> s
                .withColor(ChatFormatting.RED).withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                        "/supernaturalcore deny " + pending.id()))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.literal("/supernaturalcore deny " + pending.id()))));

        target.sendSystemMessage(Component.translatable(
                "supernaturalcore.spell.consent.prompt",
                caster.getDisplayName(), ctx.spell().getName()).withStyle(ChatFormatting.GOLD));
        target.sendSystemMessage(Component.literal("  ").append(accept).append("  ").append(deny)
                .append(Component.literal("  (" + pending.id() + ", 30s)")
                        .withStyle(ChatFormatting.DARK_GRAY)));
        caster.sendSystemMessage(Component.translatable(
                "supernaturalcore.spell.consent.sent",
                ctx.spell().getName(), target.getDisplayName()).withStyle(ChatFormatting.GRAY));
        SupernaturalDebug.log(SupernaturalDebug.SPELL,
                "consent prompt {} for {} -> {} ({})", id,
                caster.getName().getString(), target.getName().getString(),
                ctx.spell().getRegistryName());
        return pending;
    }

    public static boolean accept(ServerPlayer responder, String id) {
        Pending pending = PENDING.get(id);
        // Only the targeted player can answer. A wrong responder gets the same reply as an unknown
        // id, and the entry stays pending.
        if (pending == null || !pending.targetUuid().equals(responder.getUUID())) {
            responder.sendSystemMessage(Component.translatable(
                    "supernaturalcore.spell.consent.unknown").withStyle(ChatFormatting.RED));
            return false;
        }
        // The entry is removed before the caster is checked, so even a failed accept uses up the
        // id.
        PENDING.remove(id);
        // If the caster has gone, the costs are refunded and false is returned, without calling
        // onDenied or sending a message.
        if (pending.ctx().caster().isRemoved() || !pending.ctx().caster().isAlive()) {
            refund(pending);
            return false;
        }
        pending.ctx().setConsented(true);
        SpellAPI.resumeAfterConsent(pending);
        return true;
    }

    public static boolean deny(ServerPlayer responder, String id) {
        Pending pending = PENDING.get(id);
        if (pending == null || !pending.targetUuid().equals(responder.getUUID())) {
            responder.sendSystemMessage(Component.translatable(
                    "supernaturalcore.spell.consent.unknown").withStyle(ChatFormatting.RED));
            return false;
        }
        PENDING.remove(id);
        refund(pending);
        pending.ctx().spell().onDenied(pending.ctx());
        responder.sendSystemMessage(Component.translatable(
                "supernaturalcore.spell.consent.denied_by_you").withStyle(ChatFormatting.GRAY));
        return true;
    }

    public static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) return;
        long now = server.overworld().getGameTime();
        // The loop runs over a snapshot so entries can be removed during it. An entry expires once
        // now >= expiryTick.
        for (Pending pending : new ArrayList<>(PENDING.values())) {
            if (now < pending.expiryTick()) continue;
            PENDING.remove(pending.id());
            refund(pending);
            pending.ctx().spell().onDenied(pending.ctx());
            // An offline target only misses the notice; the refund and onDenied have already run.
            ServerPlayer target = server.getPlayerList().getPlayer(pending.targetUuid());
            if (target != null) {
                target.sendSystemMessage(Component.translatable(
                        "supernaturalcore.spell.consent.expired")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
        }
    }

    private static void refund(Pending pending) {
        SpellAPI.refundAll(pending.ctx().caster(), pending.paidCosts());
    }

    public static int pendingCount() {
        return PENDING.size();
    }
}
