// Stand-in for Minecraft (net.minecraft): a living entity with health, attributes, equipment and
// effects; hurt and death post NeoForge's damage and death events.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

import org.jetbrains.annotations.Nullable;

public class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.EMPTY);
    private final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.EMPTY);
    /**
     * Effects are never ticked here, so durations do not count down and nothing expires.
     */
    private final List<MobEffectInstance> activeEffects = new ArrayList<>();
    private float health;
    public boolean swinging;
    public float yBodyRot;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public AttributeMap getAttributes() { return attributes; }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    /** Also writes the attributes: base values and permanent modifiers. */
    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        tag.put("attributes", attributes.save());
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
    }

    public float getHealth() { return health; }
    public float getMaxHealth() { return (float) getAttribute(Attributes.MAX_HEALTH).getValue(); }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public void heal(float amount) {
        // No NeoForge LivingHealEvent is posted, unlike the game, so handlers cannot change or
        // cancel healing.
        if (health > 0.0F) setHealth(health + amount);
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    /**
     * NeoForge's incoming damage event may cancel or change the damage; the damage is applied, the
     * post-damage event fires, and at zero health the death event decides whether the entity dies.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || !isAlive()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        float damage = Math.max(0.0F, incoming.getAmount());
        // No armor, hurt cooldown or LivingDamageEvent.Pre applies here, so each hit lowers health
        // by the full amount, while the game reduces it by armor and ignores weaker hits just
        // after one.
        setHealth(health - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, damage));
        if (health <= 0.0F && !NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            die(source);
        }
        return true;
    }

    /** A dead mob leaves the world; a dead player stays until it respawns. */
    protected void die(DamageSource source) {
        // The entity leaves at once, while the game keeps a dying mob for its death animation and
        // drops its loot.
        discard();
    }

    // ---- equipment ----

    public ItemStack getItemInHand(InteractionHand hand) {
        return handItems.get(hand.ordinal());
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        handItems.set(hand.ordinal(), stack);
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public Iterable<ItemStack> getArmorSlots() {
        return armorItems;
    }

    // ---- effects ----

    /** NeoForge asks whether the effect may apply before it is added. */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectEvent.Applicable event = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, effect, source));
        if (event.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) return false;
        // A same-kind effect is replaced outright and no MobEffectEvent.Added is posted, while the
        // game merges the two, keeping the stronger or longer one.
        activeEffects.removeIf(e -> e.getEffect().equals(effect.getEffect()));
        activeEffects.add(effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.stream().anyMatch(e -> e.getEffect().equals(effect));
    }

    public boolean hasLineOfSight(Entity other) {
        return level().clip(getEyePosition(1.0F), other.getEyePosition(1.0F)).getType() == HitResult.Type.MISS;
    }
}
