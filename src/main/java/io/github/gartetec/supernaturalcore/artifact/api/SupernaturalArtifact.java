package io.github.gartetec.supernaturalcore.artifact.api;

import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Original instance of an artifact
 */
public class SupernaturalArtifact {

    /**
     * @return A new artifact instance. Override this to store additional info
     */
    public ArtifactInstance createDefaultInstance() {
        // Override this to return a subclass. Both equip and fromNBT create instances here, so
        // subclass data survives loading.
        return new ArtifactInstance(this);
    }

    /**
     * Gets the registry name of this artifact
     *
     * @return The registry name of this artifact
     */
    @Nullable
    public ResourceLocation getRegistryName() {
        // Null while the artifact is not registered. get, equip and unequip then return empty or
        // false.
        return ArtifactAPI.getArtifactRegistry().getId(this);
    }

    /**
     * Get artifact name of current artifact type
     *
     * @return Artifact name of current artifact type
     */
    @Nullable
    public MutableComponent getName() {
        var id = this.getRegistryName();
        if (id == null) return null;
        // Slashes in the path become dots, e.g. "mymod:wings/gold" gives the key
        // "mymod.artifact.wings.gold".
        return Component.translatable("%s.artifact.%s".formatted(id.getNamespace(), id.getPath().replace('/', '.')));
    }

    /**
     * Get hover description of current artifact type
     *
     * @return Hover description of current artifact type
     */
    public MutableComponent getDescription() {
        var id = this.getRegistryName();
        // An unregistered artifact gets an empty description, while getName returns null.
        if (id == null) return Component.empty();
        // e.g. "mymod:wings/gold" gives the key "mymod.artifact.wings.gold.description".
        return Component.translatable("%s.artifact.%s.description".formatted(id.getNamespace(), id.getPath().replace('/', '.')));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SupernaturalArtifact that = (SupernaturalArtifact) o;
        // Equality uses only the registry name, so two unregistered artifacts of one class both
        // have null and compare equal.
        return Objects.equals(this.getRegistryName(), that.getRegistryName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getRegistryName());
    }

    /**
     * Gets the abilities granted by the artifact
     *
     * @param artifact Artifact instance seeking for abilities
     * @param owner    Entity that owns the artifact
     * @return List of granted abilities
     */
    public List<SupernaturalAbility> getGrantedAbilities(ArtifactInstance artifact, LivingEntity owner) {
        // Returns a new list on each call. ArtifactStorage calls this on equip and only learns the
        // abilities the owner doesn't already have.
        return new ArrayList<>();
    }

    /**
     * Triggered upon equipping the artifact
     *
     * @param artifact Current artifact instance
     * @param entity   Entity that owns the artifact
     */
    public void onEquip(ArtifactInstance artifact, LivingEntity entity) {
        // NO-OP
    }

    /**
     * Triggered upon unequipping the artifact
     *
     * @param artifact Current artifact instance
     * @param entity   Entity that owns the artifact
     */
    public void onUnequip(ArtifactInstance artifact, LivingEntity entity) {
        // NO-OP
    }

    /**
     * Triggered upon every tick.<br>
     * Note that for ticking event, {@link #canTick(ArtifactInstance, LivingEntity)} should return true
     *
     * @param artifact Current artifact instance
     * @param entity   Entity that owns the artifact
     */
    public void onTick(ArtifactInstance artifact, LivingEntity entity) {
        // NO-OP
    }

    /**
     * Whether current artifact type should have ticking event
     *
     * @param artifact Current artifact instance
     * @param entity   Entity that owns the artifact
     * @return Whether current artifact type should have ticking event
     */
    public boolean canTick(ArtifactInstance artifact, LivingEntity entity) {
        // Defaults to no ticking. Override it together with onTick.
        return false;
    }

    /**
     * Triggered when the entity is hurt
     *
     * @param artifact Current artifact instance
     * @param entity   Entity that owns the artifact
     * @param source   Damage source
     * @param amount   Hurt amount
     */
    public boolean onHurt(ArtifactInstance artifact, LivingEntity entity, DamageSource source, float amount) {
        return true;
    }

    /**
     * Triggered when the entity dies
     *
     * @param artifact Current artifact instance
     * @param entity   Entity that owns the artifact
     * @param source   Damage source for death
     */
    public boolean onDeath(ArtifactInstance artifact, LivingEntity entity, DamageSource source) {
        return true;
    }

    /**
     * Triggered when the entity respawns.
     *
     * @param artifact     Current artifact instance
     * @param entity       Entity that owns the artifact
     * @param conqueredEnd Whether the entity has conquered the end portal and returned
     */
    public void onRespawn(ArtifactInstance artifact, ServerPlayer entity, boolean conqueredEnd) {
        // NO-OP
    }

}
