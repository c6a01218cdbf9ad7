package io.github.gartetec.supernaturalcore.race.api;

import io.github.gartetec.supernaturalcore.network.C2SRaceActionPayload;
import io.github.gartetec.supernaturalcore.network.ClientNetwork;
import io.github.gartetec.supernaturalcore.race.impl.RaceRegistry;
import io.github.gartetec.supernaturalcore.race.impl.RaceStorage;
import io.github.gartetec.supernaturalcore.registry.SupernaturalRegistry;
import io.github.gartetec.supernaturalcore.storage.api.StorageAccess;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

/**
 * 种族系统公共 API
 * <p>
 * 提供种族注册表访问、种族查询和能力激活/释放功能。
 *
 * <h3>使用示例</h3>
 * 通过 {@link #getRaceRegistry()} 获取种族注册表，
 * 或通过 {@link StorageAccess#getStorage} 使用
 * {@link RaceStorage#getKey()} 获取实体当前种族。
 *
 * @see RaceRegistry
 * @see SupernaturalRace
 */
public final class RaceAPI {

    /**
     * Static access only; never instantiated.
     */
    private RaceAPI() {}

    /**
     * 获取种族注册表
     *
     * @return 种族注册表实例
     */
    public static SupernaturalRegistry<SupernaturalRace> getRaceRegistry() {
        // Returns the shared registry itself, so every caller works on the same object.
        return RaceRegistry.RACES;
    }

    /**
     * 获取实体当前的种族
     * <p>
     * 从实体的 {@link RaceStorage} 中获取种族信息。
     *
     * @param entity 目标实体（必须存在）
     * @return 实体当前的种族
     */
    public static Races getRaceFrom(@NotNull LivingEntity entity) {
        // @NotNull is only an annotation, and a null entity is not checked here.
        return StorageAccess.getStorage(entity, RaceStorage.getKey());
    }

    /**
     * 发送种族能力激活数据包
     * <p>
     * 在客户端调用，通知服务端激活种族能力。
     */
    public static void raceAbilityActivationPacket() {
        // false marks activation, and the flag is the only difference from release. This sends
        // through ClientNetwork, so call it only on the client.
        ClientNetwork.sendToServer(new C2SRaceActionPayload(false));
    }

    /**
     * 发送种族能力释放数据包
     * <p>
     * 在客户端调用，通知服务端释放种族能力。
     */
    public static void raceAbilityReleasePacket() {
        // true marks release.
        ClientNetwork.sendToServer(new C2SRaceActionPayload(true));
    }
}
