// Replacement for the akosevil skill-tree mod (io.github.gartetec.akosevilskilltree), written for SupernaturalCore's calls.
package io.github.gartetec.akosevilskilltree;

import java.util.List;

/** One node of a skill tree; {@code parents} are ids of nodes in the same tree. */
public record SkillNode(String id, boolean root, List<String> parents, List<SkillCondition> conditions,
        List<SkillReward> rewards) {
}
