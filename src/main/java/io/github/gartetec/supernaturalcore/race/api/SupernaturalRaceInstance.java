package io.github.gartetec.supernaturalcore.race.api;

import io.github.gartetec.supernaturalcore.SupernaturalCore;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.network.Changeable;
import io.github.gartetec.supernaturalcore.registry.RegistrySupplier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * Per-entity state of a race: the race ability cooldown, the intrinsic abilities obtained from
 * the race and a free-form tag. Mutators set the dirty flag so the holder can tell when the state
 * changed.
 */
public class SupernaturalRaceInstance {

    private final RegistrySupplier<SupernaturalRace> raceRegistryObject;
    private final List<SupernaturalAbility> obtainedIntrinsicAbilities = new ArrayList<>();
    // In seconds
    private int cooldown = 0;
    @Nullable
    private CompoundTag tag = null;
    private boolean dirty = false;

    protected SupernaturalRaceInstance(SupernaturalRace race) {
        ResourceLocation id = RaceAPI.getRaceRegistry().getId(race);
        this.raceRegistryObject = new RegistrySupplier<>(RaceAPI.getRaceRegistry().getRegistryKey(), id, race);
    }

    public SupernaturalRace getRace() {
        return this.raceRegistryObject.get();
    }

    public ResourceLocation getRaceId() {
        return this.raceRegistryObject.getId();
    }

    /**
     * The race's name. Null only for an unregistered race, which a race storage never holds.
     */
    public MutableComponent getDisplayName() {
        return this.getRace().getName();
    }

    @Nullable
    public String getVariant() {
        return this.getRace().getVariant(this);
    }

    public int getDifficulty() {
        return this.getRace().getDifficulty();
    }

    /**
     * Final, so the "race" key that fromNBT reads back is always written. Subclasses add their
     * fields through serialize instead.
     */
    public final CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putString("race", this.getRaceId().toString());
        this.serialize(tag);
        return tag;
    }

    /**
     * Obtained intrinsic abilities are written as a list of ability ids.
     */
    public CompoundTag serialize(CompoundTag tag) {
        tag.putInt("cooldown", this.cooldown);
        if (this.tag != null) {
            tag.put("tag", this.tag.copy());
        }
        ListTag list = new ListTag();
        for (SupernaturalAbility ability : this.obtainedIntrinsicAbilities) {
            ResourceLocation id = ability.getRegistryName();
            if (id != null) list.add(StringTag.valueOf(id.toString()));
        }
        tag.put("intrinsic_abilities", list);
        return tag;
    }

    public void deserialize(CompoundTag tag) {
        this.cooldown = tag.getInt("cooldown");
        // A missing "tag" key leaves the current tag as it is.
        if (tag.contains("tag", Tag.TAG_COMPOUND)) {
            this.tag = tag.getCompound("tag");
        }
        this.obtainedIntrinsicAbilities.clear();
        ListTag list = tag.getList("intrinsic_abilities", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
            SupernaturalAbility ability = id == null ? null : AbilityAPI.getAbilityRegistry().get(id);
            if (ability == null) {
                SupernaturalCore.LOG.warn("Skipping unknown intrinsic ability {} of race {}", list.getString(i), this.getRaceId());
                continue;
            }
            this.obtainedIntrinsicAbilities.add(ability);
        }
    }

    /**
     * Throws when the id is not registered; RaceStorage.load catches this and skips the race.
     */
    public static SupernaturalRaceInstance fromNBT(CompoundTag tag) {
        ResourceLocation raceId = ResourceLocation.tryParse(tag.getString("race"));
        SupernaturalRace race = raceId == null ? null : RaceAPI.getRaceRegistry().get(raceId);

        if (race == null) {
            throw new NullPointerException("No race found for location: " + raceId);
        }

        SupernaturalRaceInstance instance = race.createDefaultInstance();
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

    // =============== Cooldown ===============

    /**
     * @return The race ability cooldown left, in seconds
     */
    public int getCooldown() {
        return this.cooldown;
    }

    public boolean isOnCooldown() {
        return this.cooldown > 0;
    }

    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
        this.markDirty();
    }

    // =============== Intrinsic abilities ===============

    /**
     * The live list of the intrinsic abilities this entity obtained from the race, the ones a race
     * change forgets again. Changes made through it do not set the dirty flag.
     */
    public List<SupernaturalAbility> getObtainedIntrinsicAbilities() {
        return this.obtainedIntrinsicAbilities;
    }

    // =============== Tag ===============

    @Nullable
    public CompoundTag getTag() {
        return this.tag;
    }

    public CompoundTag getOrCreateTag() {
        if (this.tag == null) {
            this.setTag(new CompoundTag());
        }
        return this.tag;
    }

    public void setTag(@Nullable CompoundTag tag) {
        this.tag = tag;
        this.markDirty();
    }

    // =============== Attribute modifiers ===============

    /**
     * Applies the race's modifiers as permanent modifiers, saved with the entity, replacing ones
     * already there, so calling this twice is harmless. Attributes the entity does not have are
     * skipped.
     */
    public void addAttributeModifiers(LivingEntity entity) {
        AttributeMap map = entity.getAttributes();
        for (var e : this.getRace().getAttributeModifiers().entrySet()) {
            AttributeInstance ai = map.getInstance(e.getKey());
            if (ai == null) continue;
            ai.addOrReplacePermanentModifier(e.getValue().create());
        }
    }

    /**
     * Removes the race's modifiers by id. Attributes the entity does not have are skipped.
     */
    public void removeAttributeModifiers(LivingEntity entity) {
        AttributeMap map = entity.getAttributes();
        for (var e : this.getRace().getAttributeModifiers().entrySet()) {
            AttributeInstance ai = map.getInstance(e.getKey());
            if (ai == null) continue;
            ai.removeModifier(e.getValue().id());
        }
    }

    // =============== Delegate to SupernaturalRace ===============

    public boolean canTick(LivingEntity entity) {
        return this.getRace().canTick(this, entity);
    }

    public void onTick(LivingEntity entity) {
        this.getRace().onTick(this, entity);
    }

    public boolean canActivateAbility(LivingEntity entity) {
        return this.getRace().canActivateAbility(this, entity);
    }

    public boolean onHurt(LivingEntity entity, DamageSource source, Changeable<Float> amount) {
        return this.getRace().onHurt(this, entity, source, amount);
    }

    public boolean onDeath(LivingEntity entity, DamageSource source) {
        return this.getRace().onDeath(this, entity, source);
    }
}
