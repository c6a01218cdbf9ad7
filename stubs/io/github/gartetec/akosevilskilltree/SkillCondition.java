// Replacement for the akosevil skill-tree mod (io.github.gartetec.akosevilskilltree), written for SupernaturalCore's calls.
package io.github.gartetec.akosevilskilltree;

import java.util.function.Function;
import java.util.function.Predicate;

import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** A requirement a player must meet to unlock a skill node; built from JSON by its "type". */
public interface SkillCondition {

    boolean test(ServerPlayer player);

    Component describe();

    JsonObject toJson();

    /** Registers (or replaces) the factory for conditions whose JSON "type" is {@code type}. */
    static void register(String type, Function<JsonObject, SkillCondition> factory) {
        Factories.CONDITIONS.put(type, factory);
    }

    /** Builds a condition from its JSON; a missing or unregistered "type" throws IllegalArgumentException. */
    static SkillCondition create(JsonObject json) {
        return Factories.find(Factories.CONDITIONS, json, "condition").apply(json);
    }

    /** A condition made of its JSON, a test and a description. */
    final class Simple implements SkillCondition {
        private final JsonObject json;
        private final Predicate<ServerPlayer> test;
        private final Component description;

        public Simple(JsonObject json, Predicate<ServerPlayer> test, Component description) {
            this.json = json;
            this.test = test;
            this.description = description;
        }

        @Override
        public boolean test(ServerPlayer player) {
            return test.test(player);
        }

        @Override
        public Component describe() {
            return description;
        }

        @Override
        public JsonObject toJson() {
            return json;
        }
    }
}
