package io.github.gartetec.supernaturalcore.artifact.api;

import io.github.gartetec.supernaturalcore.registry.RegistrySupplier;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * Object handling instance of original artifact
 */
public class ArtifactInstance {

    @Nullable
    private CompoundTag tag = null;
    private boolean dirty = false;

    private final RegistrySupplier<SupernaturalArtifact> artifactRegistryObject;

    protected ArtifactInstance(SupernaturalArtifact artifact) {
        var id = ArtifactAPI.getArtifactRegistry().getId(artifact);

        this.artifactRegistryObject = new RegistrySupplier<>(ArtifactAPI.getArtifactRegistry().getRegistryKey(), id, artifact);

    }

    /**
     * Gets the original corresponding artifact
     *
     * @return The original corresponding artifact
     */
    public SupernaturalArtifact getArtifact() {
        return this.artifactRegistryObject.get();
    }

    /**
     * Same as {@link #getArtifact()}<br>
     * But it's registry name instead
     *
     * @return The registry name of the original corresponding artifact
     */
    public ResourceLocation getArtifactId() {
        return this.artifactRegistryObject.getId();
    }

    /**
     * Creates a copy of current artifact instance
     *
     * @return The created artifact instance
     */
    public ArtifactInstance copy() {
        // The copy comes from the artifact's createDefaultInstance, so it has this instance's class.
        ArtifactInstance clone = this.getArtifact().createDefaultInstance();
        clone.dirty = this.dirty;
        if (this.tag != null) {
            // This is a copy, so edits to the clone's tag leave this instance's tag alone.
            clone.tag = this.tag.copy();
        }
        return clone;
    }

    /**
     * Gets the NBT data of the artifact instance. Note that it is final and you should use {@link #serialize(CompoundTag)} to customize data
     *
     * @return The NBT data of the artifact instance
     */
    public final CompoundTag toNBT() {
        CompoundTag nbt = new CompoundTag();
        // The id is written before serialize, so fromNBT can always find "artifact". A subclass
        // that writes "artifact" in serialize replaces it.
        nbt.putString("artifact", this.getArtifactId().toString());
        this.serialize(nbt);
        return nbt;
    }

    /**
     * Saves additional data for the artifact instance
     *
     * @param nbt Compound tag that contains the additional data of the artifact instance
     * @return Compound tag after saving additional data
     */
    public CompoundTag serialize(CompoundTag nbt) {
        if (this.tag != null) {
            // Stores a copy, so later edits to this tag don't change the saved compound.
            nbt.put("tag", this.tag.copy());
        }
        return nbt;
    }

    /**
     * Loads additional data for the artifact instance
     *
     * @param tag Compound tag that contains the additional data of the artifact instance
     */
    public void deserialize(CompoundTag tag) {
        // Only a compound under "tag" is read. A missing entry or one of another type leaves the
        // current tag as it was. Loading does not mark the instance dirty.
        if (tag.contains("tag", Tag.TAG_COMPOUND)) {
            this.tag = tag.getCompound("tag");
        }
    }

    /**
     * Creates an artifact instance from NBT
     *
     * @param tag Compound tag that contains data of the artifact instance
     * @return The artifact instance after building
     * @throws NullPointerException If there is no artifact which has the location specified by the NBT
     */
    public static ArtifactInstance fromNBT(CompoundTag tag) {
        var location = ResourceLocation.tryParse(tag.getString("artifact"));
        // An id with no registered artifact throws below. ArtifactStorage.load catches that and
        // skips the entry.
        var artifact = ArtifactAPI.getArtifactRegistry().get(location);
        if (artifact == null) throw new NullPointerException("No artifact found for location: " + location);
        // This goes through the artifact's own factory, so a subclass instance exists before
        // deserialize fills in its data.
        var instance = artifact.createDefaultInstance();
        instance.deserialize(tag);
        return instance;
    }

    /**
     * Marks current instance as dirty<br>
     * Holder storages pick this up through <code>artifacts#checkAndMarkDirty(this)</code>,
     * for example when equip/unequip
     */
    public void markDirty() {
        // This only sets a flag. The holder notices it through checkAndMarkDirty.
        this.dirty = true;
    }

    /**
     * <b>Reset</b> whether current instance is marked as dirty
     */
    @ApiStatus.Internal
    public void resetDirty() {
        this.dirty = false;
    }

    /**
     * Check if current instance is marked as dirty
     *
     * @return Whether current instance is marked as dirty
     */
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality and hash use only the artifact id. The tag and dirty flag are ignored, so two
        // instances of one artifact with different data are equal.
        if (o == null || getClass() != o.getClass()) return false;
        ArtifactInstance that = (ArtifactInstance) o;
        return this.getArtifactId().equals(that.getArtifactId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getArtifactId());
    }

    // Some operations for tag

    @Nullable
    public CompoundTag getTag() {
        return this.tag;
    }

    public CompoundTag getOrCreateTag() {
        if (this.tag == null) {
            // Goes through setTag, so creating the tag also marks the instance dirty.
            this.setTag(new CompoundTag());
        }
        return this.tag;
    }

    public void setTag(@Nullable CompoundTag tag) {
        // Null removes the data. The instance is marked dirty every time, even when the same tag
        // is set again.
        this.tag = tag;
        this.markDirty();
    }

}
