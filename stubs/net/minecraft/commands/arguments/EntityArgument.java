// Stand-in for Minecraft (net.minecraft): an entity or player command argument. It takes a
// player name, an entity UUID, @s (the source) or @p (the nearest player).
package net.minecraft.commands.arguments;

import java.util.Comparator;
import java.util.UUID;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Parses to the typed token rather than to a selector, and entity() and player() build the same
 * type. The player-only check therefore happens only when getPlayer resolves the token.
 */
public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument entity() {
        return new EntityArgument();
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String token = reader.getString().substring(start, reader.getCursor());
        // Only @s and @p pass. A token with bracketed options, such as @p[limit=1], is refused
        // here, though Minecraft accepts it.
        if (token.startsWith("@") && !token.equals("@s") && !token.equals("@p")) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown selector type '" + token + "'");
        }
        return token;
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Entity found = resolve(context.getSource(), context.getArgument(name, String.class));
        if (found == null) throw new CommandSyntaxException("No entity was found");
        return found;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        if (resolve(context.getSource(), context.getArgument(name, String.class)) instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("No player was found");
    }

    private static Entity resolve(CommandSourceStack source, String token) {
        if (token.equals("@s")) return source.getEntity();
        if (token.equals("@p")) {
            return source.getLevel().players().stream()
                    .min(Comparator.comparingDouble(p -> p.distanceToSqr(source.getPosition()))).orElse(null);
        }
        ServerPlayer named = source.getServer().getPlayerList().getPlayerByName(token);
        if (named != null) return named;
        try {
            UUID uuid = UUID.fromString(token);
            for (ServerLevel level : source.getServer().getAllLevels()) {
                for (Entity e : level.getAllEntities()) if (e.getUUID().equals(uuid)) return e;
            }
        } catch (IllegalArgumentException ignored) {
            // neither a player name nor a UUID
        }
        return null;
    }
}
