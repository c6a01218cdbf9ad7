// Stand-in for the game's start: boots the host with SupernaturalCore and the example addon, spawns
// a zombie and a villager, then reads standard input. A line starting with / runs as the local
// player's command, "tick N" advances N ticks, any other line runs as the server console's command.
// Everything sent to the player's chat or the console is printed.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws IOException {
        GameHost host = GameHost.get();
        Mob zombie = host.spawn(EntityType.ZOMBIE, 4, Level.GROUND_Y, 0);
        Mob villager = host.spawn(EntityType.VILLAGER, -4, Level.GROUND_Y, 0);
        System.out.println("zombie " + zombie.getUUID());
        System.out.println("villager " + villager.getUUID());
        int[] printed = {host.player().getChat().size(), 0};
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.strip();
            if (line.isEmpty()) continue;
            if (line.startsWith("/")) host.command(host.player(), line);
            else if (line.startsWith("tick")) host.tick(line.length() > 4 ? Integer.parseInt(line.substring(4).strip()) : 1);
            else host.command(null, line);
            ServerPlayer player = host.player();
            printed[0] = print(player.getChat(), Math.min(printed[0], player.getChat().size()), "[chat] ");
            printed[1] = print(host.server().getConsoleMessages(), printed[1], "[console] ");
        }
    }

    private static int print(List<Component> messages, int from, String prefix) {
        for (int i = from; i < messages.size(); i++) System.out.println(prefix + messages.get(i).getString());
        return messages.size();
    }
}
