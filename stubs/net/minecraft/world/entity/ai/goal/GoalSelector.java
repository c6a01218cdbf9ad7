// Stand-in for Minecraft (net.minecraft): starts, ticks and stops a mob's goals.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoalSelector {
    private final Map<Goal, Boolean> goals = new LinkedHashMap<>();

    /**
     * This stub ignores the priority and never checks goal flags, so every usable goal runs at
     * once; in Minecraft, priority decides which goals sharing a flag may run.
     */
    public void addGoal(int priority, Goal goal) {
        goals.put(goal, false);
    }

    public void tick() {
        goals.replaceAll((goal, running) -> {
            if (running && !goal.canContinueToUse()) {
                goal.stop();
                return false;
            }
            if (!running && goal.canUse()) {
                goal.start();
                running = true;
            }
            if (running) goal.tick();
            return running;
        });
    }
}
