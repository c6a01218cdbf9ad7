// Stand-in for the NeoForge loader and the integrated server: builds the mod bus, constructs the
// mods, posts the setup events, creates the server, its worlds and the client, logs in the local
// operator player, and does for players what the game would post events for. The launcher and the
// tests share the one instance a JVM can hold, since mods register into static registries.
package host;

import java.util.List;
import java.util.function.Consumer;

import io.github.gartetec.supernaturalcore.SupernaturalCore;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

import example.ExampleAddon;

public final class GameHost {
    private static GameHost instance;

    private final MinecraftServer server = new MinecraftServer();
    private ServerPlayer player;

    /** The host with SupernaturalCore and, as a dependent mod, the example addon. */
    public static synchronized GameHost get() {
        if (instance == null) instance = new GameHost(List.of(SupernaturalCore::new, ExampleAddon::new));
        return instance;
    }

    private GameHost(List<Consumer<IEventBus>> mods) {
        IEventBus modBus = BusBuilder.builder().build();
        mods.forEach(mod -> mod.accept(modBus));
        for (ResourceKey<? extends Registry<?>> key : List.of(Registries.ATTRIBUTE, Registries.ITEM, Registries.BLOCK,
                Registries.DATA_COMPONENT_TYPE, NeoForgeRegistries.Keys.ATTACHMENT_TYPES)) {
            modBus.post(new RegisterEvent(key));
        }
        modBus.post(new EntityAttributeModificationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        login("Dev", 4, true);
    }

    public MinecraftServer server() { return server; }
    public ServerLevel overworld() { return server.overworld(); }

    /** The local player, the one the client shows: the operator Dev unless another logged in locally. */
    public ServerPlayer player() { return player; }

    /** A player joins; a local one becomes the client's player before the login event, as on a real connection. */
    public ServerPlayer login(String name, int permissionLevel, boolean local) {
        ServerPlayer joined = new ServerPlayer(server, server.overworld(), name, permissionLevel);
        joined.setPos(0, Level.GROUND_Y, 0);
        server.getPlayerList().getPlayers().add(joined);
        server.overworld().addFreshEntity(joined);
        if (local) {
            player = joined;
            Minecraft.getInstance().show(server, server.overworld(), joined);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
        return joined;
    }

    public void logout(ServerPlayer leaving) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(leaving));
        server.getPlayerList().getPlayers().remove(leaving);
        leaving.level().removeEntity(leaving);
    }

    public <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        T mob = type.create(server.overworld());
        mob.setPos(x, y, z);
        server.overworld().addFreshEntity(mob);
        return mob;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /** Runs a line as the player's command, or as the console's when the player is null. */
    public int command(ServerPlayer source, String line) {
        return server.getCommands().performPrefixedCommand(
                source == null ? server.createCommandSourceStack() : source.createCommandSourceStack(), line);
    }

    public List<String> suggest(ServerPlayer source, String partialLine) {
        String line = partialLine.startsWith("/") ? partialLine.substring(1) : partialLine;
        return server.getCommands().getDispatcher().getCompletionSuggestions(line, source.createCommandSourceStack());
    }

    /** Right-click with the item in hand: the interact event, then the item's use unless cancelled. */
    public void useItem(ServerPlayer user, InteractionHand hand) {
        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(user)).isCanceled()) {
            user.getItemInHand(hand).use(user.level(), user, hand);
        }
    }

    /** Left-click on a block fires on the server; a swing at nothing fires on the client only. */
    public void leftClick(ServerPlayer user, boolean onBlock) {
        if (onBlock) NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(user));
        else NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(Minecraft.getInstance().player));
    }

    public void anvilRepair(ServerPlayer user, ItemStack output) {
        NeoForge.EVENT_BUS.post(new AnvilRepairEvent(user, output));
        user.getInventory().add(output);
    }

    /** A new player object takes the dead one's place, as the player list does on respawn. */
    public ServerPlayer respawn(ServerPlayer dead) {
        ServerPlayer fresh = new ServerPlayer(server, server.overworld(), dead.getGameProfileName(), dead.getPermissionLevel());
        fresh.setPos(0, Level.GROUND_Y, 0);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, dead, true));
        server.getPlayerList().getPlayers().set(server.getPlayerList().getPlayers().indexOf(dead), fresh);
        dead.level().removeEntity(dead);
        server.overworld().addFreshEntity(fresh);
        if (dead == player) {
            player = fresh;
            Minecraft.getInstance().show(server, server.overworld(), fresh);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        return fresh;
    }

    /** Moves a player between the overworld and the nether; the client then shows the new world. */
    public void changeDimension(ServerPlayer traveller) {
        ResourceKey<Level> from = traveller.level().dimension();
        ResourceKey<Level> to = from.equals(Level.OVERWORLD) ? Level.NETHER : Level.OVERWORLD;
        traveller.level().removeEntity(traveller);
        server.getLevel(to).addFreshEntity(traveller);
        if (traveller == player) Minecraft.getInstance().show(server, server.getLevel(to), traveller);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(traveller));
    }

    public void startTracking(ServerPlayer viewer, Entity target) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(viewer, target));
    }

    /** Saves an entity, removes it and loads a fresh one of its type from the saved data. */
    @SuppressWarnings("unchecked")
    public <T extends Mob> T reload(T mob) {
        var saved = mob.saveWithoutId(new net.minecraft.nbt.CompoundTag());
        mob.discard();
        T loaded = ((EntityType<T>) mob.getType()).create(mob.level());
        loaded.load(saved);
        mob.level().addFreshEntity(loaded);
        return loaded;
    }
}
