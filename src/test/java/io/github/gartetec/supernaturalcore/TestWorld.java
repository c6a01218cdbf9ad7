package io.github.gartetec.supernaturalcore;

import host.GameHost;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * The one host every test shares (mods register into static registries, so a JVM holds one), and
 * fresh players and mobs so that tests do not see each other's state.
 */
public final class TestWorld {
    public static final GameHost HOST = GameHost.get();
    private static int players;

    private TestWorld() {}

    /** A new player without a client. */
    public static ServerPlayer player(int permissionLevel) {
        return HOST.login("tester" + (++players), permissionLevel, false);
    }

    /** A new player that the client shows, so payloads reach it and it can send them. */
    public static ServerPlayer localPlayer(int permissionLevel) {
        return HOST.login("tester" + (++players), permissionLevel, true);
    }

    public static Mob mob(EntityType<Mob> type) {
        return HOST.spawn(type, 3, Level.GROUND_Y, 0);
    }

    public static List<String> chat(ServerPlayer player) {
        return player.getChat().stream().map(Component::getString).toList();
    }

    public static String lastChat(ServerPlayer player) {
        List<String> chat = chat(player);
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }
}
