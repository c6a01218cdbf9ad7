// Stand-in for Minecraft (net.minecraft): a mob with a target, look control, navigation and goals.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    private final LookControl lookControl = new LookControl();
    private final PathNavigation navigation = new PathNavigation();
    @Nullable private LivingEntity target;
    private boolean noAi;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** Goals run on the server each tick unless the mob has no AI. */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && !noAi) goalSelector.tick();
    }

    @Nullable
    public LivingEntity getTarget() { return target; }
    public void setTarget(@Nullable LivingEntity target) { this.target = target; }
    public boolean isNoAi() { return noAi; }
    public LookControl getLookControl() { return lookControl; }
    public PathNavigation getNavigation() { return navigation; }

    public void lookAt(Entity entity, float maxYaw, float maxPitch) {
        lookAtPos(entity.getEyePosition(1.0F));
    }
}
