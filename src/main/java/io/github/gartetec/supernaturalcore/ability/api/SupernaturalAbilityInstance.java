/*
 * Holds one entity's state for a single ability: mastery points, the toggle flag, a cooldown per
 * mode, an optional temporary-grant timer and source, and an optional free-form tag. Each mutator
 * calls markDirty, and the storage clears the flag again through resetDirty. toNBT writes the
 * ability id and then serialize. fromNBT reads that id back, resolves the ability from the
 * registry, builds a default instance and fills it through deserialize. Questions about behaviour
 * are forwarded to the ability with this instance passed in. Two instances are equal when they
 * have the same class and ability id, whatever their state.
 */
package io.github.gartetec.supernaturalcore.ability.api;

import io.github.gartetec.supernaturalcore.registry.RegistrySupplier;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

public class SupernaturalAbilityInstance {
    
    /**
     * Carries both the ability's registry id and the ability object, so getAbility and
     * getAbilityId both read from it.
     */
    private final RegistrySupplier<SupernaturalAbility> abilityRegistryObject;
    /**
     * Indexed by mode number and grown on demand by setCooldown and deserialize; a mode past the
     * end of the list reads as a cooldown of 0.
     */
    private final List<Integer> cooldownList = new ArrayList<>();
    private int masteryPoint = 0;
    private boolean toggled = false;
    private boolean temporary = false;
    private int temporaryTicks = 0;
    @Nullable private ResourceLocation temporarySource = null;
    @Nullable
    private CompoundTag tag = null;
    /**
     * Set by every mutator below; only resetDirty clears it, so it stays set across any number of
     * changes until the storage resets it.
     */
    private boolean dirty = false;
    
    /**
     * Looks up the ability's id in the ability registry and stores it with the registry key and
     * the ability itself.
     */
    protected SupernaturalAbilityInstance(SupernaturalAbility ability) {
        ResourceLocation id = AbilityAPI.getAbilityRegistry().getId(ability);
        this.abilityRegistryObject = new RegistrySupplier<>(AbilityAPI.getAbilityRegistry().getRegistryKey(), id, ability);
    }
    
    public SupernaturalAbility getAbility() {
        return this.abilityRegistryObject.get();
    }
    
    public ResourceLocation getAbilityId() {
        return this.abilityRegistryObject.getId();
    }
    
    /**
     * The copy starts with the dirty flag cleared. The tag is deep-copied, so edits to the copy's
     * tag never reach this instance, and cooldowns are copied element by element. The copy comes
     * from the ability's createDefaultInstance, so it has the same class as this instance.
     */
    public SupernaturalAbilityInstance copy() {
        // Starting from createDefaultInstance means that any fields a subclass adds keep their
        // default values, because only the base fields are copied below.
        SupernaturalAbilityInstance instance = this.getAbility().createDefaultInstance();
        instance.masteryPoint = this.masteryPoint;
        instance.toggled = this.toggled;
        instance.temporary = this.temporary;
        instance.temporaryTicks = this.temporaryTicks;
        instance.temporarySource = this.temporarySource;
        instance.cooldownList.addAll(this.cooldownList);
        // A null tag stays null on the copy, because the default instance starts without one.
        if (this.tag != null) instance.tag = this.tag.copy();
        return instance;
    }
    
    /**
     * Always writes the ability id under "ability" first, which fromNBT needs to resolve the
     * ability. Subclasses add their own data by overriding serialize, not this method.
     */
    public final CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putString("ability", this.getAbilityId().toString());
        this.serialize(tag);
        return tag;
    }
    
    /**
     * Returns the same tag it was given. The "temporary" compound is written only for temporary
     * grants, and its absence is what deserialize reads as permanent. Each cooldown is stored with
     * its mode index; for example, [0, 40] becomes {mode:0,value:0} and {mode:1,value:40}.
     */
    public CompoundTag serialize(CompoundTag tag) {
        tag.putInt("mastery", this.masteryPoint);
        tag.putBoolean("toggled", this.toggled);
        if (this.temporary) {
            CompoundTag temp = new CompoundTag();
            temp.putInt("ticks", this.temporaryTicks);
            if (this.temporarySource != null) temp.putString("source", this.temporarySource.toString());
            tag.put("temporary", temp);
        }
        if (this.tag != null) {
            // Writes a copy, so later edits to the live tag do not change data that has already
            // been saved.
            tag.put("tag", this.tag.copy());
        }
        ListTag list = new ListTag();
        for (int i = 0; i < this.cooldownList.size(); i++) {
            CompoundTag cooldownTag = new CompoundTag();
            cooldownTag.putInt("mode", i);
            cooldownTag.putInt("value", this.cooldownList.get(i));
            list.add(cooldownTag);
        }
        tag.put("cooldowns", list);
        return tag;
    }
    
    /**
     * Keys that are missing read as 0 or false through the CompoundTag defaults, so an empty tag
     * yields 0 mastery, not toggled, permanent and no cooldowns.
     */
    public void deserialize(CompoundTag tag) {
        this.masteryPoint = tag.getInt("mastery");
        this.toggled = tag.getBoolean("toggled");
        this.temporary = tag.contains("temporary", CompoundTag.TAG_COMPOUND);
        if (this.temporary) {
            CompoundTag temp = tag.getCompound("temporary");
            this.temporaryTicks = temp.getInt("ticks");
            // tryParse gives null for a malformed source string, so a bad source leaves the grant
            // with no source instead of failing the load.
            this.temporarySource = temp.contains("source") ? ResourceLocation.tryParse(temp.getString("source")) : null;
        } else {
            this.temporaryTicks = 0;
            this.temporarySource = null;
        }
        // When no "tag" compound is present, the current tag is left as it is.
        if (tag.contains("tag", CompoundTag.TAG_COMPOUND)) {
            this.tag = tag.getCompound("tag");
        }
        // The list is cleared and then rebuilt from the stored entries, padded with zeros up to
        // each mode. For example, a single entry {mode:2,value:30} gives [0, 0, 30], and entries
        // in any order land in their right slots.
        this.cooldownList.clear();
        ListTag cooldowns = tag.getList("cooldowns", CompoundTag.TAG_COMPOUND);
        cooldowns.forEach(element -> {
            CompoundTag cooldownTag = (CompoundTag) element;
            int mode = cooldownTag.getInt("mode");
            int cooldown = cooldownTag.getInt("value");
            while (this.cooldownList.size() <= mode) this.cooldownList.add(0);
            this.cooldownList.set(mode, cooldown);
        });
    }
    
    /**
     * An unknown or unparsable id throws a NullPointerException that names the id;
     * AbilityStorage.load catches it, logs it and skips that entry.
     */
    public static SupernaturalAbilityInstance fromNBT(CompoundTag tag) {
        ResourceLocation abilityId = ResourceLocation.tryParse(tag.getString("ability"));
        SupernaturalAbility ability = AbilityAPI.getAbilityRegistry().get(abilityId);
        
        if (ability == null) {
            throw new NullPointerException("No ability found for location: " + abilityId);
        }
        
        // The instance comes from the ability itself, so a subclass instance is restored as that
        // subclass before deserialize runs.
        SupernaturalAbilityInstance instance = ability.createDefaultInstance();
        instance.deserialize(tag);
        return instance;
    }
    
    public void markDirty() {
        this.dirty = true;
    }
    
    @ApiStatus.Internal
    public void resetDirty() {
        this.dirty = false;
    }

    public boolean isDirty() {
        return this.dirty;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares class and ability id only; mastery, cooldowns and the temporary state are left
        // out, and hashCode hashes the same id to match.
        if (o == null || getClass() != o.getClass()) return false;
        SupernaturalAbilityInstance instance = (SupernaturalAbilityInstance) o;
        return this.getAbilityId().equals(instance.getAbilityId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getAbilityId());
    }
    
    // =============== Mode cooldown ===============
    
    public List<Integer> getCooldownList() {
        // Returns the live list, so changes made through it do not set the dirty flag.
        return this.cooldownList;
    }
    
    public int getCooldown(int mode) {
        return mode < this.cooldownList.size() ? this.cooldownList.get(mode) : 0;
    }
    
    public boolean isOnCooldown(int mode) {
        return this.getCooldown(mode) > 0;
    }
    
    public void setCooldown(int mode, int cooldown) {
        while (this.cooldownList.size() <= mode) this.cooldownList.add(0);
        this.cooldownList.set(mode, cooldown);
        this.markDirty();
    }
    
    public void clearCooldown(int mode) {
        this.setCooldown(mode, 0);
    }
    
    /**
     * Counts every positive cooldown down by one tick and marks the instance dirty only if one of
     * them changed, so a tick with no active cooldown leaves the flag alone.
     */
    public void tickCooldowns() {
        boolean modified = false;
        for (int i = 0; i < this.cooldownList.size(); i++) {
            int cooldown = this.cooldownList.get(i);
            if (cooldown > 0) {
                this.cooldownList.set(i, cooldown - 1);
                modified = true;
            }
        }
        if (modified) this.markDirty();
    }
    
    // =============== Mastery ===============
    
    public int getMaxMastery() {
        return this.getAbility().getMaxMastery();
    }
    
    public int getMasteryPoint() {
        return this.masteryPoint;
    }
    
    public void addMasteryPoint(int gain) {
        // The total is not capped at the maximum; isMastered compares with >=, so with a maximum
        // of 100, a total of 120 counts as mastered.
        this.masteryPoint += gain;
        this.markDirty();
    }
    
    public void setMasteryPoint(int masteryPoint) {
        this.masteryPoint = masteryPoint;
        this.markDirty();
    }
    
    public boolean isMastered() {
        return this.masteryPoint >= this.getMaxMastery();
    }
    
    // =============== Toggle ===============
    
    public boolean isToggled() {
        return this.toggled;
    }
    
    public void setToggled(boolean toggled) {
        this.toggled = toggled;
        this.markDirty();
    }
    
    // =============== Temporary ===============
    
    /**
     * @return Whether this instance is currently a temporary grant
     */
    public boolean isTemporary() {
        return this.temporary;
    }

    /**
     * @return Ticks left on the timer — {@link TemporaryAbilities#NO_TIMER} (-1) means
     *         "no tick timer" (the source's revoke condition decides)
     */
    public int getTemporaryTicks() {
        return this.temporaryTicks;
    }

    /**
     * @return The source that granted this instance, or {@code null}
     */
    @Nullable
    public ResourceLocation getTemporarySource() {
        return this.temporarySource;
    }

    /**
     * Marks this instance as a temporary grant.
     *
     * @param ticks  {@link TemporaryAbilities#NO_TIMER} or a positive remaining duration
     * @param source The granting source, or {@code null}
     */
    public void setTemporary(int ticks, @Nullable ResourceLocation source) {
        this.temporary = true;
        this.temporaryTicks = ticks;
        this.temporarySource = source;
        this.markDirty();
    }

    /**
     * Promotes this instance to permanent — used when an ability held as a temporary
     * grant is learned permanently.
     */
    public void makePermanent() {
        this.temporary = false;
        this.temporaryTicks = 0;
        this.temporarySource = null;
        this.markDirty();
    }

    /**
     * Decrements the timer by one tick.
     *
     * @return {@code true} when the timer has run out and the instance must be
     *         revoked by the caller
     */
    public boolean tickTemporary() {
        // Permanent instances and NO_TIMER (-1) grants never expire here; only a revoke condition
        // or an explicit revoke removes those.
        if (!this.temporary || this.temporaryTicks < 0) {
            return false;
        }
        if (this.temporaryTicks > 0) {
            this.temporaryTicks--;
            // Marks dirty on every twentieth tick to limit how often changes are sent; for
            // example, going from 41 to 40 marks the instance, 40 to 39 does not, and reaching 0
            // always marks it.
            if (this.temporaryTicks % 20 == 0) this.markDirty();
        }
        // A timer that was already at 0 reports expiry right away, without counting down.
        return this.temporaryTicks == 0;
    }
    
    // =============== Tag ===============
    
    @Nullable
    public CompoundTag getTag() {
        return this.tag;
    }
    
    public CompoundTag getOrCreateTag() {
        if (this.tag == null) {
            // Creating the tag goes through setTag and so marks the instance dirty, but later
            // edits to the returned tag do not.
            this.setTag(new CompoundTag());
        }
        return this.tag;
    }
    
    public void setTag(@Nullable CompoundTag tag) {
        this.tag = tag;
        this.markDirty();
    }
    
    // =============== Delegate to SupernaturalAbility ===============
    
    public boolean canActivateAbility(LivingEntity user) {
        // Each delegate passes this instance, so the ability decides from this entity's own
        // mastery, cooldowns and tag.
        return this.getAbility().canActivateAbility(this, user);
    }
    
    public int getModes() {
        return this.getAbility().getModes(this);
    }
    
    public int getMaxHeldTime(LivingEntity entity) {
        return this.getAbility().getMaxHeldTime(this, entity);
    }
    
    public boolean canBeToggled(LivingEntity entity) {
        return this.getAbility().canBeToggled(this, entity);
    }
    
    public boolean canTick(LivingEntity entity) {
        return this.getAbility().canTick(this, entity);
    }
}
