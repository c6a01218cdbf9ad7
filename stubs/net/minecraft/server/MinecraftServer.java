// Stand-in for Minecraft (net.minecraft): the integrated server with its worlds, players, commands
// and tick loop; console output is kept for the launcher to print.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final List<Component> console = new ArrayList<>();

    public MinecraftServer() {
        // Only the overworld and the nether are created in this stub; the game also creates the
        // End.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Collection<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }

    public void sendSystemMessage(Component message) {
        console.add(message);
    }

    public List<Component> getConsoleMessages() {
        return console;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), null, 4, this::sendSystemMessage);
    }

    /** Game time advances, each entity ticks and gets its post-tick event, then the server's event fires. */
    public void tickServer() {
        for (ServerLevel level : getAllLevels()) {
            level.tick();
            for (Entity entity : level.getAllEntities()) {
                if (entity.isRemoved()) continue;
                entity.tick();
                // Only the post-tick events are posted here; NeoForge also posts
                // EntityTickEvent.Pre and ServerTickEvent.Pre before ticking.
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
