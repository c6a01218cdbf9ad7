// Replacement for the akosevil skill-tree mod (io.github.gartetec.akosevilskilltree), written for SupernaturalCore's calls.
package io.github.gartetec.akosevilskilltree;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

/** The condition and reward factories by JSON "type", with the built-in "attribute" reward. */
final class Factories {
    static final Map<String, Function<JsonObject, SkillCondition>> CONDITIONS = new ConcurrentHashMap<>();
    static final Map<String, BiFunction<JsonObject, ResourceLocation, SkillReward>> REWARDS = new ConcurrentHashMap<>();

    static {
        REWARDS.put("attribute", AttributeReward::new);
    }

    private Factories() {
    }

    /** The factory for the JSON's "type"; a missing or unregistered type throws IllegalArgumentException. */
    static <F> F find(Map<String, F> factories, JsonObject json, String what) {
        String type = json != null && json.has("type") ? json.get("type").getAsString() : null;
        F factory = type == null ? null : factories.get(type);
        if (factory == null) throw new IllegalArgumentException("Unknown skill " + what + " type: " + type);
        return factory;
    }
}
