package io.github.gartetec.supernaturalcore.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;

/** Sends a payload to the server; does nothing outside the client dist. */
public final class ClientNetwork {

    private ClientNetwork() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        // Returns quietly on a dedicated server, so shared code can call this without its own dist
        // check.
        if (FMLEnvironment.dist != Dist.CLIENT)
            return;
        PacketDistributor.sendToServer(payload);
    }
}
