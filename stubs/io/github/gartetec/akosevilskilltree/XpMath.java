// Replacement for the akosevil skill-tree mod (io.github.gartetec.akosevilskilltree), written for SupernaturalCore's calls.
package io.github.gartetec.akosevilskilltree;

import net.minecraft.server.level.ServerPlayer;

/**
 * Costs paid in the player's XP levels. Creative players (instabuild) can always afford and are
 * neither charged nor refunded.
 */
public final class XpMath {

    private XpMath() {
    }

    public static boolean canAfford(ServerPlayer player, int levels) {
        return player.getAbilities().instabuild || player.experienceLevel >= levels;
    }

    /** Removes {@code levels} levels (never below 0); nothing for creative players or levels <= 0. */
    public static void take(ServerPlayer player, int levels) {
        if (levels > 0 && !player.getAbilities().instabuild) player.giveExperienceLevels(-levels);
    }

    /** Gives back {@code levels} levels, the inverse of {@link #take}; nothing for creative players or levels <= 0. */
    public static void give(ServerPlayer player, int levels) {
        if (levels > 0 && !player.getAbilities().instabuild) player.giveExperienceLevels(levels);
    }

    /** "1 level" or "N levels". */
    public static String describe(int levels) {
        return levels + (levels == 1 ? " level" : " levels");
    }
}
