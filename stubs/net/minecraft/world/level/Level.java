// Stand-in for Minecraft (net.minecraft): a flat world (stone below GROUND_Y, air above), its
// entities, game time and played sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")), ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")), ResourceLocation.withDefaultNamespace("the_nether"));
    public static final int GROUND_Y = 64;

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<SoundEvent> playedSounds = new ArrayList<>();
    private final HolderLookup.Provider registryAccess = new HolderLookup.Provider() {};
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public long getGameTime() { return gameTime; }
    public HolderLookup.Provider registryAccess() { return registryAccess; }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        // This stub always accepts the entity; Minecraft's server level can refuse one, for
        // example one whose UUID is already present.
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    @Nullable
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Collection<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public List<? extends Player> players() {
        return getEntitiesOfClass(Player.class, null, p -> true);
    }

    /** A null box matches everywhere. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, @Nullable AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && (box == null || e.getBoundingBox().intersects(box)) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    // ---- blocks ----

    public BlockState getBlockState(BlockPos pos) {
        return (pos.getY() < GROUND_Y ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public boolean noCollision(@Nullable Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (getBlockState(new BlockPos(x, y, z)).getBlock().isSolid()) return false;
        return true;
    }

    /** The flat world holds no liquid. */
    public boolean containsAnyLiquid(AABB box) {
        return false;
    }

    /** Steps along the segment and reports the first solid block and the face it was entered by. */
    public BlockHitResult clip(Vec3 from, Vec3 to) {
        // This stub samples every 0.05 blocks instead of walking block boundaries as Minecraft
        // does, so a ray can slip past a block's corner, and the hit location is the first sample
        // inside the block, not the exact face point.
        Vec3 step = to.subtract(from).normalize().scale(0.05);
        int steps = (int) Math.ceil(from.distanceTo(to) / 0.05);
        BlockPos previous = BlockPos.containing(from.x, from.y, from.z);
        Vec3 at = from;
        for (int i = 0; i <= steps; i++, at = at.add(step)) {
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (getBlockState(pos).getBlock().isSolid()) {
                Direction face = Direction.fromDelta(Integer.signum(previous.getX() - pos.getX()),
                        Integer.signum(previous.getY() - pos.getY()), Integer.signum(previous.getZ() - pos.getZ()));
                return new BlockHitResult(at, face == null ? Direction.UP : face, pos, false);
            }
            previous = pos;
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

    // ---- sounds ----

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // This stub only records the sound; position, volume, pitch and the excluded player are
        // ignored, while Minecraft plays it to nearby players.
        playedSounds.add(sound);
    }

    public List<SoundEvent> getPlayedSounds() {
        return playedSounds;
    }
}
