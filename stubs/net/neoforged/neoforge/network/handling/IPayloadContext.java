// Stand-in for NeoForge (net.neoforged.neoforge): what a payload handler knows about its delivery.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player on the server; the local player on the client. */
    Player player();

    /** Runs the work on the game thread; in this single-threaded host that is right away. */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
