/*
 * Checks that the started mod answers the query command: a fresh player with permission level 0
 * runs it, and the chat must hold a max_energy line of 100.
 */
package io.github.gartetec.supernaturalcore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;

class StartTest {
    @Test
    void theStartedModAnswersTheQueryCommand() {
        ServerPlayer player = TestWorld.player(0);
        TestWorld.HOST.command(player, "/supernaturalcore query");
        assertTrue(TestWorld.chat(player).contains(" max_energy: 100"), TestWorld.chat(player).toString());
    }
}
