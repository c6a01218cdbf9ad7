/*
 * Registers the mod's payload channel under the "supernaturalcore" namespace at version "2". The
 * channel binds one server-to-client storage sync payload and four client-to-server action
 * payloads, each with its type, stream codec and handler. register must run inside the payload
 * registration event, and each handler is invoked only for payloads arriving in the declared
 * direction.
 */
package io.github.gartetec.supernaturalcore.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 网络通道注册类
 * <p>
 * 负责注册模组的所有网络数据包。
 * 通道版本为 2，并标记为 optional()，对端未安装此通道时也可连接。
 */
public final class SupernaturalNetwork {

    /**
     * The private constructor blocks instantiation, so the class is used only through the static
     * register method.
     */
    private SupernaturalNetwork() {}

    /**
     * 注册网络数据包处理器
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // 创建注册器，版本为 2，标记为 optional
        final PayloadRegistrar r = event.registrar("supernaturalcore").versioned("2").optional();

        // 服务端 → 客户端：同步存储数据
        r.playToClient(
                SyncStoragePayload.TYPE,
                SyncStoragePayload.STREAM_CODEC,
                SyncStoragePayload::handle
        );

        // 客户端 → 服务端：能力动作相关
        r.playToServer(
                C2SAbilityActionPayload.TYPE,
                C2SAbilityActionPayload.STREAM_CODEC,
                C2SAbilityActionPayload::handle
        );

        // 客户端 → 服务端：种族动作相关
        r.playToServer(
                C2SRaceActionPayload.TYPE,
                C2SRaceActionPayload.STREAM_CODEC,
                C2SRaceActionPayload::handle
        );

        // 客户端 → 服务端：按键绑定处理
        r.playToServer(
                C2SKeybindPayload.TYPE,
                C2SKeybindPayload.STREAM_CODEC,
                C2SKeybindPayload::handle
        );

        // 客户端 → 服务端：施放法术请求
        r.playToServer(
                C2SCastSpellPayload.TYPE,
                C2SCastSpellPayload.STREAM_CODEC,
                C2SCastSpellPayload::handle
        );
    }
}
