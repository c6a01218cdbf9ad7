/*
 * Tests the /supernaturalcore subcommands as run by operators, plain players and the console:
 * query, setrace, grantability, grantenergy, resetcooldowns, checkattachment, spell, accept, deny
 * and ward. Each check compares the command's return value, 1 on success and 0 on refusal, with
 * the last chat or console line. A player with permission level 0 gets the generic unknown-command
 * text for operator subcommands, and the console gets the MUST text where it names no player. A
 * test spell records each cast in NUDGES, so the consent test can see whether it ran and with
 * which target and args.
 */
package io.github.gartetec.supernaturalcore.command;

import static io.github.gartetec.supernaturalcore.TestWorld.HOST;
import static io.github.gartetec.supernaturalcore.TestWorld.chat;
import static io.github.gartetec.supernaturalcore.TestWorld.lastChat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.gartetec.supernaturalcore.TestWorld;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;
import io.github.gartetec.supernaturalcore.attachment.ItemAttachment;
import io.github.gartetec.supernaturalcore.attachment.WorldAttachmentData;
import io.github.gartetec.supernaturalcore.energy.EnergyAPI;
import io.github.gartetec.supernaturalcore.race.api.RaceAPI;
import io.github.gartetec.supernaturalcore.race.api.SupernaturalRaceInstance;
import io.github.gartetec.supernaturalcore.registry.RegistrySupplier;
import io.github.gartetec.supernaturalcore.registry.SupernaturalDeferredRegister;
import io.github.gartetec.supernaturalcore.spell.Spell;
import io.github.gartetec.supernaturalcore.spell.SpellAPI;
import io.github.gartetec.supernaturalcore.spell.SpellCastContext;
import io.github.gartetec.supernaturalcore.spell.SpellCategory;
import io.github.gartetec.supernaturalcore.spell.SpellResult;
import io.github.gartetec.supernaturalcore.spell.SpellTargeting;
import io.github.gartetec.supernaturalcore.spell.warding.WardingAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class CommandsTest {
    /**
     * The example addon's race, used both through RaceAPI and through setrace.
     */
    private static final ResourceLocation VAMPIRE = ResourceLocation.fromNamespaceAndPath("examplemod", "vampire");
    private static final ResourceLocation FOCUS = ResourceLocation.fromNamespaceAndPath("examplemod", "focus");
    /**
     * What a source gets for a subcommand it may not run, such as a level 0 player using an
     * operator command or the console using a player-only one.
     */
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    /**
     * What the console gets when a command needs a player and none is named.
     */
    private static final String MUST = "Must specify a player or run as a player.";
    /** Each cast of the neutral spell: its target's name, then its args. */
    private static final List<List<String>> NUDGES = new ArrayList<>();
    /**
     * Registered when the class loads, so NUDGE.get() works in the consent test.
     */
    private static final RegistrySupplier<Spell> NUDGE = SupernaturalDeferredRegister
            .create(SpellAPI.getSpellRegistry(), "test").register("cmd_nudge", Nudge::new);

    private static final class Nudge extends Spell {
        Nudge() {
            // Targets a named player and has no cooldown, so two casts in a row are not blocked.
            super(new Spell.Properties().category(SpellCategory.UTILITY).targeting(SpellTargeting.NAMED_PLAYER).cooldown(0));
        }

        @Override
        public SpellResult cast(SpellCastContext ctx) {
            // The target's name goes first, then every arg in order.
            List<String> seen = new ArrayList<>(List.of(ctx.target().getName().getString()));
            seen.addAll(ctx.args());
            NUDGES.add(seen);
            return SpellResult.SUCCESS;
        }
    }

    private static int run(ServerPlayer source, String line) {
        // A null source runs the command as the console, as console() relies on.
        return HOST.command(source, "/supernaturalcore " + line);
    }

    /** Runs as the console and returns its last output line. */
    private static String console(int expected, String line) {
        // The command text labels a failed assertion; the newest console message is then read.
        assertEquals(expected, run(null, line), line);
        var out = HOST.server().getConsoleMessages();
        return out.get(out.size() - 1).getString();
    }

    private static String name(ServerPlayer p) {
        return p.getName().getString();
    }

    @Test
    void queryPrintsTheAskedSectionOfATargetAndRefusesBadTargets() {
        ServerPlayer op = TestWorld.player(2);
        // The zombie gets its race through RaceAPI, so only query is under test here.
        Mob zombie = TestWorld.mob(EntityType.ZOMBIE);
        RaceAPI.getRaceFrom(zombie).setRace(VAMPIRE, false);
        // Querying by UUID with the RACE section prints a header and the race line but no Pools
        // section.
        assertEquals(1, run(op, "query " + zombie.getUUID() + " RACE"));
        List<String> out = chat(op);
        assertTrue(out.contains("=== Zombie ==="), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.startsWith(" race: examplemod:vampire")), out.toString());
        assertFalse(out.contains("Pools"), out.toString());

        Entity item = EntityType.ITEM.create(HOST.overworld());
        HOST.overworld().addFreshEntity(item);
        // An item entity is refused as not living, and an unknown section name is refused with the
        // list of valid ones.
        assertEquals(0, run(op, "query " + item.getUUID()));
        assertEquals("Item is not a living creature.", lastChat(op));
        assertEquals(0, run(op, "query " + name(op) + " Bogus"));
        assertTrue(lastChat(op).startsWith("Unknown section 'Bogus'. One of: all, race,"), lastChat(op));

        ServerPlayer user = TestWorld.player(0);
        // A level 0 player cannot query even another player.
        assertEquals(0, run(user, "query " + name(op)));
        assertEquals(UNKNOWN, lastChat(user));
    }

    @Test
    void setraceChangesTheRaceOfSelfOrEntityAndRefusesWhatItCannot() {
        ServerPlayer op = TestWorld.player(2);
        assertEquals(1, run(op, "setrace examplemod:vampire"));
        assertEquals(VAMPIRE, RaceAPI.getRaceFrom(op).getRace().orElseThrow().getRaceId());
        Mob zombie = TestWorld.mob(EntityType.ZOMBIE);
        assertEquals(1, run(op, "setrace examplemod:vampire " + zombie.getUUID()));
        assertEquals(VAMPIRE, RaceAPI.getRaceFrom(zombie).getRace().orElseThrow().getRaceId());
        // Tab completion offers the vampire id for a prefix of it.
        assertTrue(HOST.suggest(op, "/supernaturalcore setrace examplemod:v").contains("examplemod:vampire"));

        // An unknown race is refused and leaves the zombie's race unchanged.
        assertEquals(0, run(op, "setrace test:nope " + zombie.getUUID()));
        assertEquals("Unknown race: test:nope", lastChat(op));
        assertEquals(VAMPIRE, RaceAPI.getRaceFrom(zombie).getRace().orElseThrow().getRaceId());
        // The console with no target has no entity to change.
        assertEquals("Target must be a living entity.", console(0, "setrace examplemod:vampire"));
        ServerPlayer user = TestWorld.player(0);
        assertEquals(0, run(user, "setrace examplemod:vampire"));
        assertEquals(UNKNOWN, lastChat(user));
        assertTrue(RaceAPI.getRaceFrom(user).getRace().isEmpty());
    }

    @Test
    void grantabilityAndGrantenergyReachTheNamedPlayer() {
        ServerPlayer p = TestWorld.player(0);
        // The console must name the player; without a name it gets the MUST text.
        console(1, "grantability examplemod:focus " + name(p));
        assertTrue(AbilityAPI.getAbilitiesFrom(p).getLearnedAbilities().containsKey(FOCUS));
        assertEquals("Unknown ability: test:nope", console(0, "grantability test:nope " + name(p)));
        assertEquals(MUST, console(0, "grantability examplemod:focus"));

        double before = EnergyAPI.getEnergy(p);
        console(1, "grantenergy 20 " + name(p));
        // Granting 20 adds exactly 20 to whatever the player had before.
        assertEquals(before + 20, EnergyAPI.getEnergy(p), 1e-9);
        assertEquals(MUST, console(0, "grantenergy 5"));
        // An amount of 0 is refused by the argument's minimum of 1.
        assertEquals("Integer must not be less than 1, found 0", console(0, "grantenergy 0 " + name(p)));
    }

    @Test
    void resetcooldownsClearsAbilityRaceAndSpellCooldowns() {
        ServerPlayer p = TestWorld.player(0);
        RaceAPI.getRaceFrom(p).setRace(VAMPIRE, false);
        SupernaturalRaceInstance race = RaceAPI.getRaceFrom(p).getRace().orElseThrow();
        race.setCooldown(100);
        // The test relies on the vampire race having given FOCUS, as this lookup expects it among
        // the learned abilities.
        SupernaturalAbilityInstance focus = AbilityAPI.getAbilitiesFrom(p).getLearnedAbilities().get(FOCUS);
        focus.setCooldown(0, 40);
        Spell mend = SpellAPI.getSpell(ResourceLocation.fromNamespaceAndPath("examplemod", "mend"));
        SpellAPI.getSpellsFrom(p).setCooldown(mend, 40);

        // Run from the console, the confirmation goes to the named player and clears race, ability
        // and spell cooldowns.
        assertEquals(1, run(null, "resetcooldowns " + name(p)));
        assertEquals("All cooldowns reset.", lastChat(p));
        assertFalse(race.isOnCooldown());
        assertFalse(focus.isOnCooldown(0));
        assertFalse(SpellAPI.getSpellsFrom(p).isOnCooldown(mend));
    }

    @Test
    void checkattachmentReportsTheHeldItemsValue() {
        ServerPlayer p = TestWorld.player(0);
        // An empty hand and then a sword without an id are both refused with their own messages.
        assertEquals(0, run(p, "checkattachment"));
        assertEquals("Hold an item to check its attachment value.", lastChat(p));
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        p.setItemInHand(InteractionHand.MAIN_HAND, sword);
        assertEquals(0, run(p, "checkattachment"));
        assertEquals("This item has no attachment id yet.", lastChat(p));
        // Stores 7 under the id ItemAttachment.getItemId gives the sword, at tick 0, after which
        // the command reports it.
        WorldAttachmentData.get(p.serverLevel()).addAttachment(p.getUUID(), ItemAttachment.getItemId(sword), 7, 0);
        assertEquals(1, run(p, "checkattachment"));
        assertEquals("Attachment value: 7", lastChat(p));
        assertEquals(UNKNOWN, console(0, "checkattachment"));
    }

    @Test
    void spellLearnCastListAndForget() {
        ServerPlayer p = TestWorld.player(0);
        // With no known spells, list returns 0.
        assertEquals(0, run(p, "spell list"));
        assertEquals("You know no spells.", lastChat(p));
        assertEquals("Taught examplemod:mend to " + name(p), console(1, "spell learn examplemod:mend " + name(p)));
        EnergyAPI.addEnergy(p, 30);
        // After 30 energy is added, the cast of mend leaves 20.
        assertEquals(1, run(p, "spell cast examplemod:mend"));
        assertEquals(20, EnergyAPI.getEnergy(p), 1e-9);
        assertEquals(1, run(p, "spell list"));
        // The list line shows the translation key, category, level and cooldown in seconds.
        assertEquals(" - examplemod.spell.mend [healing, lvl 1] (1.0s)", lastChat(p));
        assertEquals(0, run(p, "spell cast test:nope"));
        assertEquals("Unknown spell: test:nope", lastChat(p));

        assertEquals("Unknown spell: test:nope", console(0, "spell learn test:nope " + name(p)));
        assertEquals(MUST, console(0, "spell forget examplemod:mend"));
        console(1, "spell forget examplemod:mend " + name(p));
        assertTrue(SpellAPI.getSpellsFrom(p).getKnownSpells().isEmpty());
        // The console cannot cast, and a level 0 player cannot teach itself a spell.
        assertEquals(UNKNOWN, console(0, "spell cast examplemod:mend"));
        assertEquals(0, run(p, "spell learn examplemod:mend"));
        assertEquals(UNKNOWN, lastChat(p));
    }

    @Test
    void acceptAndDenyAnswerANeutralCastOnAnotherPlayer() {
        ServerPlayer caster = TestWorld.player(0);
        ServerPlayer target = TestWorld.player(0);
        SpellAPI.learn(caster, NUDGE.get());
        NUDGES.clear();
        // Extra spaces do not produce empty args: the cast is held for consent, and after accept
        // the recorded list is the target's name, then the args the target's name and x.
        assertEquals(1, run(caster, "spell cast test:cmd_nudge  " + name(target) + "   x  "));
        assertTrue(NUDGES.isEmpty());
        // The id is passed in lower case and still matches the pending cast.
        assertEquals(1, run(target, "accept " + pendingId(target).toLowerCase()));
        assertEquals(List.of(List.of(name(target), name(target), "x")), NUDGES);

        run(caster, "spell cast test:cmd_nudge " + name(target));
        String id = pendingId(target);
        // Only the target may answer: the caster's deny is refused, the target's succeeds, and a
        // later accept finds nothing, so NUDGES stays at one entry.
        assertEquals(0, run(caster, "deny " + id));
        assertEquals("There is no spell waiting for your answer under that id.", lastChat(caster));
        assertEquals(1, run(target, "deny " + id));
        assertEquals("You denied the spell.", lastChat(target));
        assertEquals(0, run(target, "accept " + id));
        assertEquals(1, NUDGES.size());
    }

    /** The id from the consent prompt's last line, "  [Accept]  [Deny]  (ID, 30s)". */
    private static String pendingId(ServerPlayer target) {
        String line = lastChat(target);
        // Takes the text between the first '(' and the first ',', so the line must hold both in
        // that order.
        return line.substring(line.indexOf('(') + 1, line.indexOf(','));
    }

    @Test
    void wardAddListAndRemove() {
        ServerPlayer op = TestWorld.player(2);
        String n = name(op);
        assertEquals(0, run(op, "ward list " + n));
        assertEquals(n + " has no wards.", lastChat(op));
        // Ward add takes a name, a level and an optional category; the list shows the category in
        // lower case and an unknown category adds nothing.
        assertEquals(1, run(op, "ward add " + n + " shield 3 Curse"));
        assertEquals(1, run(op, "ward add " + n + " plain 0"));
        assertEquals(0, run(op, "ward add " + n + " odd 2 fire"));
        assertEquals("Unknown spell category: fire", lastChat(op));
        assertFalse(WardingAPI.hasWard(op, "odd"));
        assertEquals(1, run(op, "ward list " + n));
        List<String> out = chat(op);
        assertTrue(out.containsAll(List.of(" - shield lvl 3 vs curse permanent", " - plain lvl 0 permanent")), out.toString());

        assertEquals(1, run(op, "ward remove " + n + " shield"));
        assertFalse(WardingAPI.hasWard(op, "shield"));
        // Removing a ward that is gone is refused with a message naming the ward and player.
        assertEquals(0, run(op, "ward remove " + n + " shield"));
        assertEquals("No ward shield on " + n, lastChat(op));
    }
}
