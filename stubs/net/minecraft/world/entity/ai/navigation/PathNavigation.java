// Stand-in for Minecraft (net.minecraft): a mob's path; the flat world has no pathfinding, so a
// path is only ever stopped.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    private boolean moving;

    public void stop() {
        moving = false;
    }

    public boolean isDone() {
        return !moving;
    }
}
