// Stand-in for Minecraft (net.minecraft): the single-player client. Its level holds a twin of each
// server entity of the shown dimension under the same entity id, as entity tracking would give.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable public ClientLevel level;
    @Nullable public Player player;
    @Nullable private MinecraftServer server;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    @Nullable
    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    /** Shows one server world, with twins of its entities, and the local player's twin. */
    public void show(MinecraftServer server, ServerLevel shown, Player localPlayer) {
        this.server = server;
        this.level = new ClientLevel(shown.dimension());
        shown.getAllEntities().forEach(this::addTwin);
        this.player = (Player) level.getEntity(localPlayer.getId());
    }

    public void addTwin(Entity entity) {
        if (level == null || entity.level().isClientSide() || !entity.level().dimension().equals(level.dimension())) return;
        Entity twin = entity instanceof Player p ? new Player(level, p.getGameProfileName()) : entity.getType().create(level);
        twin.setId(entity.getId());
        twin.setUUID(entity.getUUID());
        twin.setPos(entity.getX(), entity.getY(), entity.getZ());
        level.addFreshEntity(twin);
    }

    public void removeTwin(Entity entity) {
        Entity twin = level == null ? null : level.getEntity(entity.getId());
        if (twin != null && entity.level().dimension().equals(level.dimension())) level.removeEntity(twin);
    }
}
