/*
 * Keeps the artifacts equipped by one living entity, keyed by artifact registry id. init only adds
 * a listener, and the storage key is set when REGISTER_ENTITY_STORAGE fires. On the server, equip
 * and unequip run the matching event, then the artifact's hook, then mark the holder dirty only if
 * the instance is flagged. save and load write and read the instances as a list of NBT compounds.
 */
package io.github.gartetec.supernaturalcore.artifact.impl;

import io.github.gartetec.supernaturalcore.SupernaturalCore;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.artifact.api.ArtifactEvents;
import io.github.gartetec.supernaturalcore.artifact.api.ArtifactInstance;
import io.github.gartetec.supernaturalcore.artifact.api.Artifacts;
import io.github.gartetec.supernaturalcore.artifact.api.SupernaturalArtifact;
import io.github.gartetec.supernaturalcore.storage.Storage;
import io.github.gartetec.supernaturalcore.storage.StorageEvents;
import io.github.gartetec.supernaturalcore.storage.StorageKey;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class ArtifactStorage extends Storage implements Artifacts {

    /**
     * Null until the registration listener from init has run, so getKey returns null before that.
     */
    private static StorageKey<ArtifactStorage> key = null;

    public static StorageKey<ArtifactStorage> getKey() {
        return key;
    }

    public static void init() {
        // The factory is only used for LivingEntity targets, which keeps the casts in the factory
        // and in getOwner valid.
        StorageEvents.REGISTER_ENTITY_STORAGE.register(registry -> key = registry.register(
                ResourceLocation.fromNamespaceAndPath("supernaturalcore", "artifact_storage"),
                ArtifactStorage.class,
                target -> target instanceof LivingEntity,
                target -> new ArtifactStorage((LivingEntity) target)
        ));
    }

    private static final String ARTIFACT_LIST_KEY = "artifacts";

    /**
     * Keyed by registry id, so each artifact can be equipped at most once per entity.
     */
    private final ConcurrentMap<ResourceLocation, ArtifactInstance> artifacts = new ConcurrentHashMap<>();

    /**
     * Read once at construction; a client-side storage refuses every equip and unequip.
     */
    private final boolean isClientSide;

    protected ArtifactStorage(LivingEntity holder) {
        super(holder);
        this.isClientSide = holder.level().isClientSide();
    }

    @Override
    public Map<ResourceLocation, ArtifactInstance> getEquippedArtifacts() {
        // Returns the live map. Edits made through it skip the events, the artifact hooks and
        // dirty marking.
        return artifacts;
    }

    @Override
    public Optional<ArtifactInstance> get(SupernaturalArtifact artifact) {
        var id = artifact.getRegistryName();
        // An artifact with no registry id can never be found.
        if (id == null) return Optional.empty();
        return Optional.ofNullable(artifacts.get(id));
    }

    @Override
    public boolean equip(SupernaturalArtifact artifact) {
        var id = artifact.getRegistryName();
        if (id == null) return false;
        if (this.isClientSide) return false;

        // A repeated equip returns false before any instance is created or any event is fired.
        if (this.artifacts.containsKey(id)) return false;
        var instance = artifact.createDefaultInstance();

        // The instance is built before the event so handlers can inspect it. If the event returns
        // false, nothing is stored and no hook runs.
        if (ArtifactEvents.EQUIP.invoker().equip(this, instance, this.getOwner()).isFalse()) return false;

        // Stored before onEquip runs, so the hook already sees the artifact as equipped.
        this.artifacts.put(id, instance);
        artifact.onEquip(instance, this.getOwner());

        this.grantAbilities(artifact, instance);

        // The holder becomes dirty only if the instance was flagged, for example by setTag during
        // onEquip. An unchanged default instance leaves the holder as it was.
        this.checkAndMarkDirty(instance);

        return true;
    }

    @Override
    public boolean unequip(SupernaturalArtifact artifact) {
        var id = artifact.getRegistryName();
        if (id == null) return false;
        if (this.isClientSide) return false;

        // The instance is removed before the event and onUnequip run, so both see it as gone.
        var instance = this.artifacts.remove(id);
        if (instance == null) return false;

        // A cancelled unequip puts the instance back and never calls onUnequip.
        if (ArtifactEvents.UNEQUIP.invoker().unequip(this, instance, this.getOwner()).isFalse()) {
            this.artifacts.put(id, instance);
            return false;
        }
        artifact.onUnequip(instance, this.getOwner());

        this.checkAndMarkDirty(instance);
        return true;
    }

    private void grantAbilities(SupernaturalArtifact artifact, ArtifactInstance instance) {
        var abilities = AbilityAPI.getAbilitiesFrom(this.getOwner());
        for (var ability : artifact.getGrantedAbilities(instance, this.getOwner())) {
            // Abilities the entity already has are skipped. unequip leaves granted abilities
            // learned.
            if (abilities.getAbility(ability).isPresent()) continue;
            abilities.learnAbility(ability);
        }
    }

    /**
     * Also clears the instances' flags, so a change already sent is not passed up again by
     * checkAndMarkDirty on every later tick.
     */
    @Override
    public void clearDirty() {
        super.clearDirty();
        this.artifacts.values().forEach(ArtifactInstance::resetDirty);
    }

    @Override
    public void save(CompoundTag data) {
        var listTag = new ListTag();
        // toNBT writes the artifact id plus whatever serialize adds.
        for (var instance : this.artifacts.values()) {
            listTag.add(instance.toNBT());
        }
        data.put(ARTIFACT_LIST_KEY, listTag);
    }

    @Override
    public void load(CompoundTag data) {
        // With no list key the current map is kept. A present list, even an empty one, replaces
        // the whole map.
        if (!data.contains(ARTIFACT_LIST_KEY)) return;
        this.artifacts.clear();

        var listTag = data.getList(ARTIFACT_LIST_KEY, Tag.TAG_COMPOUND);
        listTag.forEach(t -> {
            // A failing entry, such as an id missing from the registry, is logged and skipped, so
            // the other entries still load.
            try {
                var instance = ArtifactInstance.fromNBT((CompoundTag) t);
                // Entries with the same id overwrite each other, and the later one wins.
                this.artifacts.put(instance.getArtifactId(), instance);
            } catch (Exception e) {
                SupernaturalCore.LOG.warn("Failed to load artifact instance", e);
            }
        });
    }

    /**
     * The cast holds because the storage is only created for LivingEntity holders.
     */
    protected LivingEntity getOwner() {
        return (LivingEntity) this.holder;
    }

}
