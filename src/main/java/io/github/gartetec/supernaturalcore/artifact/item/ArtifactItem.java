/*
 * Equips an artifact into a player's Artifacts when the player uses this item. On the server side,
 * use looks up that player's Artifacts through ArtifactAPI and equips whatever the supplier
 * returns at that moment. The supplier is called on every use and every getArtifact call rather
 * than once at construction.
 */
package io.github.gartetec.supernaturalcore.artifact.item;

import io.github.gartetec.supernaturalcore.artifact.api.ArtifactAPI;
import io.github.gartetec.supernaturalcore.artifact.api.Artifacts;
import io.github.gartetec.supernaturalcore.artifact.api.SupernaturalArtifact;

import java.util.function.Supplier;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An artifact item: using it equips the supplied artifact into the player's
 * {@link Artifacts}.
 */
public class ArtifactItem extends Item {

    private final Supplier<SupernaturalArtifact> artifact;

    public ArtifactItem(Supplier<SupernaturalArtifact> artifact, Properties properties) {
        super(properties);
        this.artifact = artifact;
    }

    public SupernaturalArtifact getArtifact() {
        return artifact.get();
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Equipping runs only on the server; the client side goes straight to the result below.
        if (!level.isClientSide()) {
            Artifacts artifacts = ArtifactAPI.getArtifactsFrom(player);
            artifacts.equip(artifact.get());
        }
        // Success is returned on both sides and even when nothing was equipped, and the held stack
        // is handed back unchanged rather than shrunk.
        return InteractionResultHolder.success(stack);
    }
}
