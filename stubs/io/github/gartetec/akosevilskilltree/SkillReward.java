// Replacement for the akosevil skill-tree mod (io.github.gartetec.akosevilskilltree), written for SupernaturalCore's calls.
package io.github.gartetec.akosevilskilltree;

import java.util.function.BiFunction;

import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * What unlocking a skill node gives a player; built from JSON by its "type". The built-in type
 * "attribute" is always registered.
 */
public interface SkillReward {

    void apply(ServerPlayer player);

    void revoke(ServerPlayer player);

    Component describe();

    JsonObject toJson();

    /**
     * Registers (or replaces) the factory for rewards whose JSON "type" is {@code type}. The factory
     * gets the whole reward object, "type" included, and an id unique to this reward:
     * {@code <tree namespace>:<tree path>/<node id>/<reward index>}.
     */
    static void register(String type, BiFunction<JsonObject, ResourceLocation, SkillReward> factory) {
        Factories.REWARDS.put(type, factory);
    }

    /** Builds a reward from its JSON; a missing or unregistered "type" throws IllegalArgumentException. */
    static SkillReward create(JsonObject json, ResourceLocation uid) {
        return Factories.find(Factories.REWARDS, json, "reward").apply(json, uid);
    }
}
