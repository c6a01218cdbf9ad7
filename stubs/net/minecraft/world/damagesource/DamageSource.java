// Stand-in for Minecraft (net.minecraft): a cause of damage, with the entity responsible if any.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    @Nullable private final Entity causingEntity;

    private DamageSource(@Nullable Entity causingEntity) {
        this.causingEntity = causingEntity;
    }

    public static DamageSource generic() {
        return new DamageSource(null);
    }

    public static DamageSource mobAttack(LivingEntity attacker) {
        return new DamageSource(attacker);
    }

    /** The entity responsible for the damage, such as the attacker. */
    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }
}
