/*
 * Exercises per-entity storage data (energy, soul, keybinds and more): how it is saved and
 * reloaded, the update packets built from dirty entries, and how those values reach the client
 * copy of an entity. Tests change values through the public APIs, drive the test host (reload,
 * tick, respawn, tracking, dimension change), and compare the server value with the one read back
 * from the client world. Mobs made for a test are discarded at its end.
 */
package io.github.gartetec.supernaturalcore.storage;

import static io.github.gartetec.supernaturalcore.TestWorld.HOST;
import static org.junit.jupiter.api.Assertions.*;

import io.github.gartetec.supernaturalcore.TestWorld;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.energy.EnergyAPI;
import io.github.gartetec.supernaturalcore.energy.EnergyStorage;
import io.github.gartetec.supernaturalcore.keybind.KeybindAPI;
import io.github.gartetec.supernaturalcore.race.api.RaceAPI;
import io.github.gartetec.supernaturalcore.soul.SoulAPI;
import io.github.gartetec.supernaturalcore.storage.api.StorageAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

class StorageSyncTest {
    private static final ResourceLocation FOCUS = ResourceLocation.fromNamespaceAndPath("examplemod", "focus");
    private static final ResourceLocation VAMPIRE = ResourceLocation.fromNamespaceAndPath("examplemod", "vampire");

    private static double twinEnergy(Entity server) {
        // Finds the client-world entity with the same id as the server one and reads its energy,
        // so it only works where the test host runs a client world alongside the server.
        return EnergyAPI.getEnergy((LivingEntity) Minecraft.getInstance().level.getEntity(server.getId()));
    }

    private static void setEnergy(LivingEntity e, double v) {
        EnergyAPI.getEnergyFrom(e).setEnergy(v);
    }

    private static int entries(net.minecraft.nbt.CompoundTag packet) {
        // getList gives an empty list when the key is absent or does not hold a list of compounds,
        // so such a packet counts 0.
        return packet.getList("supernaturalcore_storage", Tag.TAG_COMPOUND).size();
    }

    @Test
    void savedMobKeepsItsStorageValues() {
        Mob mob = TestWorld.mob(EntityType.ZOMBIE);
        setEnergy(mob, 42);
        SoulAPI.getSoulFrom(mob).setSoul(7);
        KeybindAPI.getDataFrom(mob).setSlotAbility(2, FOCUS);
        // reload must give a new Mob instance, so the equal values below can only come from saved
        // and loaded data.
        Mob loaded = HOST.reload(mob);
        assertNotSame(mob, loaded);
        assertEquals(42, EnergyAPI.getEnergy(loaded));
        assertEquals(7, SoulAPI.getSoul(loaded));
        assertEquals(FOCUS, KeybindAPI.getDataFrom(loaded).getSlotAbility(2));
        // A raw getData call can store the null default; saving must leave it out, not throw.
        assertNull(StorageAttachments.ENTITY_STORAGE.get().serializer().write(null, loaded.level().registryAccess()));
        loaded.discard();
    }

    @Test
    void updatePacketCarriesDirtyStoragesOnce() {
        ServerPlayer p = TestWorld.player(0);
        CombinedStorage storage = StorageManager.getEntityStorage(p);
        // Drains whatever was already dirty from setting up the player, so the next packet holds
        // only the energy change.
        storage.createUpdatePacket(true);
        setEnergy(p, 5);
        var packet = storage.createUpdatePacket(true);
        // One energy change dirties only the energy storage, giving exactly one entry whose id is
        // the energy storage key.
        assertEquals(1, entries(packet));
        assertEquals(EnergyStorage.getKey().id().toString(),
                packet.getList("supernaturalcore_storage", Tag.TAG_COMPOUND).getCompound(0).getString("supernaturalcore_storage_id"));
        // Building a packet with true clears the dirty marks, so asking again straight away yields
        // nothing.
        assertEquals(0, entries(storage.createUpdatePacket(true)));
        StorageAccess.markDirty(p);
        // markDirty marks every storage, so the packet has as many entries as the full NBT, and
        // nothing is left dirty afterwards.
        assertEquals(entries(storage.toNBT()), entries(storage.createUpdatePacket(true)));
        assertFalse(storage.isDirty());

        Mob mob = TestWorld.mob(EntityType.ZOMBIE);
        AbilityAPI.getAbilitiesFrom(mob).learnAbility(AbilityAPI.getAbilityRegistry().get(FOCUS));
        CombinedStorage mobStorage = StorageManager.getEntityStorage(mob);
        // Learning an ability on a fresh mob leaves two storages dirty.
        assertEquals(2, entries(mobStorage.createUpdatePacket(true)));
        // One host tick sends the dirty data and clears it, so a packet built afterwards is empty.
        HOST.tick(1);
        assertEquals(0, entries(mobStorage.createUpdatePacket(true)));
        mob.discard();
    }

    @Test
    void fullSyncReachesClientOnLoginRespawnTrackingAndDimensionChange() {
        ServerPlayer p = TestWorld.localPlayer(0);
        setEnergy(p, 37);
        // Posting the login event is what sends the full state, and the client copy then shows 37.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertEquals(37, twinEnergy(p));

        setEnergy(p, 38);
        // respawn gives a new player object, and its client copy still receives the 38 set on the
        // old one.
        ServerPlayer fresh = HOST.respawn(p);
        assertEquals(38, twinEnergy(fresh));

        Mob mob = TestWorld.mob(EntityType.ZOMBIE);
        // The mob gets a race before tracking starts; the tick test shows that a mob without a
        // race receives nothing when tracking starts.
        RaceAPI.getRaceFrom(mob).setRace(VAMPIRE, false);
        setEnergy(mob, 33);
        HOST.startTracking(fresh, mob);
        assertEquals(33, twinEnergy(mob));
        mob.discard();

        setEnergy(fresh, 55);
        HOST.changeDimension(fresh);
        assertEquals(55, twinEnergy(fresh));
    }

    @Test
    void dirtySyncOnTickReachesSelfAndTrackersOfRaceMobsOnly() {
        ServerPlayer p = TestWorld.localPlayer(0);
        Mob raced = TestWorld.mob(EntityType.ZOMBIE);
        Mob plain = TestWorld.mob(EntityType.ZOMBIE);
        RaceAPI.getRaceFrom(raced).setRace(VAMPIRE, false);
        // Flushes dirt left from setup, including the race change, so the tick below sends only
        // the new values.
        HOST.tick(1);
        setEnergy(p, 61);
        setEnergy(raced, 20);
        setEnergy(plain, 33);
        HOST.startTracking(p, plain);
        HOST.tick(1);
        // The client reads 61.05, not 61, because the tick raises the player's energy by 0.05
        // before the synced value is sent; hence the tolerance.
        assertEquals(61.05, twinEnergy(p), 1e-9);
        // The raced mob's server energy may also grow during the tick, so the check is only
        // equality with the server value and the lower bound of 20.
        assertEquals(EnergyAPI.getEnergy(raced), twinEnergy(raced));
        assertTrue(EnergyAPI.getEnergy(raced) >= 20);
        // The plain mob is tracked, yet its client copy stays at 0, so neither starting to track
        // it nor the tick sent its energy.
        assertEquals(0, twinEnergy(plain));
        raced.discard();
        plain.discard();
    }
}
