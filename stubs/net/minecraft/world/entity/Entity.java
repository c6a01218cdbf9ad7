// Stand-in for Minecraft (net.minecraft): an entity with id, UUID, position, persistent data and
// NeoForge data attachments, which can be saved and loaded.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class Entity implements IAttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private CompoundTag persistentData = new CompoundTag();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public boolean hasImpulse;
    public float fallDistance;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }

    public void tick() {
        // Only the counter advances, while the game's entity tick also handles fire, portals and
        // fluids.
        tickCount++;
    }

    public Component getName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    /** Only players and the console read messages; other entities ignore them, as in the game. */
    public void sendSystemMessage(Component message) {
    }

    public boolean hasPermissions(int level) {
        return false;
    }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    /**
     * There is no riding in this stub, so this is always false.
     */
    public boolean isPassenger() { return false; }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    // ---- position and movement ----

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void resetFallDistance() { fallDistance = 0; }

    public boolean onGround() {
        // Worked out from the block just below on each call, while the game reads a flag its
        // collision code sets during movement.
        return y - Math.floor(y) < 0.01 && level.getBlockState(BlockPos.containing(x, y - 0.01, z)).getBlock().isSolid();
    }

    /** The flat world holds no water. */
    public boolean isInWater() {
        return false;
    }

    public AABB getBoundingBox() {
        return type.getDimensions().makeBoundingBox(x, y, z);
    }

    public double getEyeY() {
        return y + type.getDimensions().eyeHeight();
    }

    public Vec3 getEyePosition(float partialTicks) {
        // partialTicks is ignored; the game interpolates from the previous tick's position.
        return new Vec3(x, getEyeY(), z);
    }

    /** The unit vector the entity looks along, from its pitch and yaw in degrees. */
    public Vec3 getLookAngle() {
        double pitch = xRot * Math.PI / 180.0, yaw = -yRot * Math.PI / 180.0;
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceTo(Entity other) { return Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return position().distanceToSqr(pos); }

    /** Traces the look direction for the first solid block within distance. */
    public HitResult pick(double distance, float partialTicks, boolean fluids) {
        Vec3 eye = getEyePosition(partialTicks);
        // The fluids flag is ignored here, unlike the game, which clips through or against fluids
        // by it.
        return level.clip(eye, eye.add(getLookAngle().scale(distance)));
    }

    /** Turns yaw and pitch toward a point. */
    protected void lookAtPos(Vec3 target) {
        Vec3 d = target.subtract(getEyePosition(1.0F));
        setYRot((float) (Mth.atan2(d.z, d.x) * 180.0 / Math.PI) - 90.0F);
        setXRot((float) -(Mth.atan2(d.y, Math.sqrt(d.horizontalDistanceSqr())) * 180.0 / Math.PI));
    }

    // ---- NeoForge additions: persistent data and data attachments ----

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        T value = (T) attachments.get(type);
        if (value == null && !attachments.containsKey(type)) {
            value = type.defaultValue(this);
            if (value != null) attachments.put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        // Null is stored as given here, whereas NeoForge rejects null data.
        return (T) attachments.put(type, data);
    }

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments.get(type) != null;
    }

    // ---- saving ----

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putUUID("UUID", uuid);
        // Position goes under X, Y and Z doubles, not the game's Pos list, so tags written by the
        // game load at the origin here.
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.put("NeoForgeData", persistentData.copy());
        CompoundTag saved = new CompoundTag();
        attachments.forEach((type, value) -> {
            Tag written = write(type, value);
            if (written != null) saved.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), written);
        });
        tag.put("neoforge:attachments", saved);
        return tag;
    }

    public void load(CompoundTag tag) {
        uuid = tag.getUUID("UUID");
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        persistentData = tag.getCompound("NeoForgeData");
        CompoundTag saved = tag.getCompound("neoforge:attachments");
        for (String key : saved.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null && type.serializer() != null) attachments.put(type, read(type, saved.get(key)));
        }
    }

    @SuppressWarnings("unchecked")
    private <T, S extends Tag> Tag write(AttachmentType<T> type, Object value) {
        IAttachmentSerializer<S, T> serializer = (IAttachmentSerializer<S, T>) type.serializer();
        return serializer == null || value == null ? null : serializer.write((T) value, level.registryAccess());
    }

    @SuppressWarnings("unchecked")
    private <T, S extends Tag> T read(AttachmentType<T> type, Tag tag) {
        return ((IAttachmentSerializer<S, T>) type.serializer()).read(this, (S) tag, level.registryAccess());
    }
}
