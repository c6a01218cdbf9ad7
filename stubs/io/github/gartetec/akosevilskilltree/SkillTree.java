// Replacement for the akosevil skill-tree mod (io.github.gartetec.akosevilskilltree), written for SupernaturalCore's calls.
package io.github.gartetec.akosevilskilltree;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** A loaded skill tree; {@code skills} maps node id to node in file order. */
public record SkillTree(ResourceLocation id, Map<String, SkillNode> skills) {
}
