// Replacement for the akosevil skill-tree mod (io.github.gartetec.akosevilskilltree), written for SupernaturalCore's calls.
package io.github.gartetec.akosevilskilltree;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/**
 * Loads skill trees from the class path resource {@code data/<namespace>/skill_trees/<path>.json}:
 * <pre>{"skills":[{"id":"a","root":true,"parents":[],"conditions":[{"type":"race","race":"x:y"}],
 *   "rewards":[{"type":"ability","ability":"x:dash"}]}]}</pre>
 * Only "id" is required per node. Conditions and rewards are built through the registered factories
 * when the tree is loaded; reward i of node n in tree ns:p gets the uid {@code ns:p/n/i}.
 */
public final class SkillTreeManager {

    private static final Map<ResourceLocation, SkillTree> CACHE = new ConcurrentHashMap<>();

    private SkillTreeManager() {
    }

    /**
     * The tree, or null when no such resource exists. Cached; {@code reload} reads it again.
     * Malformed trees throw IllegalArgumentException.
     */
    public static SkillTree get(ResourceLocation id, boolean reload) {
        SkillTree cached = reload ? null : CACHE.get(id);
        if (cached != null) return cached;
        String path = "data/" + id.getNamespace() + "/skill_trees/" + id.getPath() + ".json";
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        InputStream in = context == null ? null : context.getResourceAsStream(path);
        if (in == null) in = SkillTreeManager.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            CACHE.remove(id);
            return null;
        }
        SkillTree tree;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            tree = parse(id, JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("Bad skill tree " + id + ": " + e.getMessage(), e);
        }
        CACHE.put(id, tree);
        return tree;
    }

    private static SkillTree parse(ResourceLocation id, JsonObject json) {
        Map<String, SkillNode> skills = new LinkedHashMap<>();
        for (JsonElement e : array(json, "skills")) {
            JsonObject o = e.getAsJsonObject();
            String node = o.get("id").getAsString();
            List<SkillReward> rewards = new ArrayList<>();
            for (JsonElement r : array(o, "rewards")) {
                rewards.add(SkillReward.create(r.getAsJsonObject(), ResourceLocation.fromNamespaceAndPath(
                        id.getNamespace(), id.getPath() + "/" + node + "/" + rewards.size())));
            }
            SkillNode n = new SkillNode(node, o.has("root") && o.get("root").getAsBoolean(),
                    list(array(o, "parents"), JsonElement::getAsString),
                    list(array(o, "conditions"), c -> SkillCondition.create(c.getAsJsonObject())),
                    List.copyOf(rewards));
            if (skills.putIfAbsent(node, n) != null) throw new IllegalArgumentException("duplicate skill " + node);
        }
        return new SkillTree(id, Collections.unmodifiableMap(skills));
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static <T> List<T> list(JsonArray a, Function<JsonElement, T> f) {
        List<T> out = new ArrayList<>();
        a.forEach(e -> out.add(f.apply(e)));
        return List.copyOf(out);
    }
}
