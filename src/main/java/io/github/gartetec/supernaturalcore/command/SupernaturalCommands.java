/*
 * Builds the /supernaturalcore command tree on Brigadier's dispatcher whenever NeoForge fires
 * RegisterCommandsEvent, and routes each branch to a private handler in this class. The handlers
 * check ids against the race, ability, spell, debug-category and spell-category lookups, call the
 * matching API, send feedback to the command source, and return 1 for success or 0 for failure as
 * Brigadier's result. Branches that target a player take an explicit argument or fall back to the
 * source itself, and the handler null-checks that fallback. The class holds no mutable state, and
 * its suggestion providers read the registries each time they are asked.
 */
package io.github.gartetec.supernaturalcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import io.github.gartetec.supernaturalcore.SupernaturalCore;
import io.github.gartetec.supernaturalcore.ability.api.Abilities;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;
import io.github.gartetec.supernaturalcore.attachment.ItemAttachment;
import io.github.gartetec.supernaturalcore.attachment.WorldAttachmentData;
import io.github.gartetec.supernaturalcore.debug.SupernaturalDebug;
import io.github.gartetec.supernaturalcore.energy.EnergyAPI;
import io.github.gartetec.supernaturalcore.race.api.RaceAPI;
import io.github.gartetec.supernaturalcore.spell.ConsentManager;
import io.github.gartetec.supernaturalcore.spell.Spell;
import io.github.gartetec.supernaturalcore.spell.SpellAPI;
import io.github.gartetec.supernaturalcore.spell.SpellCategory;
import io.github.gartetec.supernaturalcore.spell.SpellResult;
import io.github.gartetec.supernaturalcore.spell.impl.SpellStorage;
import io.github.gartetec.supernaturalcore.spell.warding.WardEntry;
import io.github.gartetec.supernaturalcore.spell.warding.WardStorage;
import io.github.gartetec.supernaturalcore.spell.warding.WardingAPI;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * All SupernaturalCore commands in one place.
 *
 * <ul>
 *   <li>{@code /supernaturalcore query}</li>
 *   <li>{@code /supernaturalcore setrace <race> [target]}</li>
 *   <li>{@code /supernaturalcore grantability <ability> [player]}</li>
 *   <li>{@code /supernaturalcore grantenergy <amount> [player]}</li>
 *   <li>{@code /supernaturalcore resetcooldowns <player>}</li>
 *   <li>{@code /supernaturalcore checkattachment}</li>
 *   <li>{@code /supernaturalcore spell cast <spell> [args...]}</li>
 *   <li>{@code /supernaturalcore spell list}</li>
 *   <li>{@code /supernaturalcore spell learn <spell> [player]}</li>
 *   <li>{@code /supernaturalcore spell forget <spell> [player]}</li>
 *   <li>{@code /supernaturalcore accept <id>}</li>
 *   <li>{@code /supernaturalcore deny <id>}</li>
 *   <li>{@code /supernaturalcore ward list <player>}</li>
 *   <li>{@code /supernaturalcore ward remove <player> <key>}</li>
 *   <li>{@code /supernaturalcore ward add <player> <key> <level> [category]}</li>
 *   <li>{@code /supernaturalcore debug status}</li>
 *   <li>{@code /supernaturalcore debug [on|off|toggle] [all|<category>]}</li>
 * </ul>
 */
public final class SupernaturalCommands {

    /**
     * Only static members are used, so the private constructor stops the class from being
     * instantiated.
     */
    private SupernaturalCommands() {}

    /**
     * Registry keys are read on every suggestion request, so the list follows the registry's
     * current contents. Suggestions only help with typing: grantAbility still rejects an id that
     * is not registered.
     */
    private static final SuggestionProvider<CommandSourceStack> ABILITY_SUGGESTIONS = (ctx, builder) -> {
        AbilityAPI.getAbilityRegistry().keys().forEach(id -> builder.suggest(id.toString()));
        return builder.buildFuture();
    };
    /**
     * Built the same way as the ability suggestions; setRace rejects any id missing from the race
     * registry.
     */
    private static final SuggestionProvider<CommandSourceStack> RACE_SUGGESTIONS = (ctx, builder) -> {
        RaceAPI.getRaceRegistry().keys().forEach(id -> builder.suggest(id.toString()));
        return builder.buildFuture();
    };
    /**
     * Shared by cast, learn and forget, and each of their handlers reports an unknown spell
     * itself.
     */
    private static final SuggestionProvider<CommandSourceStack> SPELL_SUGGESTIONS = (ctx, builder) -> {
        SpellAPI.getSpellRegistry().keys().forEach(id -> builder.suggest(id.toString()));
        return builder.buildFuture();
    };
    /** {@code all} plus every registered debug category. */
    private static final SuggestionProvider<CommandSourceStack> DEBUG_SUGGESTIONS = (ctx, builder) -> {
        // debugSet matches all case-insensitively and sends it to setAll instead of looking it up
        // as a category.
        builder.suggest("all");
        // Full category ids are suggested quoted, since string() stops an unquoted one at the
        // colon; resolveCategory also accepts the bare path.
        SupernaturalDebug.categories().keySet().forEach(id -> builder.suggest("\"" + id + "\""));
        return builder.buildFuture();
    };
    /** The spell categories, for {@code ward add <player> <key> <level> <category>}. */
    private static final SuggestionProvider<CommandSourceStack> CATEGORY_SUGGESTIONS = (ctx, builder) -> {
        // These are the only values addWard accepts, because it resolves the typed word through
        // SpellCategory.byId and fails when that returns null.
        for (SpellCategory c : SpellCategory.values()) builder.suggest(c.id());
        return builder.buildFuture();
    };

    public static void register() {
        // The lambda runs each time the event fires and builds the tree on that event's
        // dispatcher. This method must be called during setup, or no command is registered.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> register(event.getDispatcher()));
    }

    /**
     * Every executes lambda returns its handler's int as Brigadier's result. Nodes that have no
     * target argument pass getPlayerOrSelf or getEntityOrSelf. The handler then gets the source's
     * own player or entity, or null for a source such as the console, so it must check for null.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission checks sit on each subcommand, not on the root. The spell literal has no
        // check of its own: cast and list only need a player source, while learn and forget need
        // permission level 2. Argument types set bounds: grantenergy amounts are at least 1 and
        // ward levels at least 0. Accept and deny ids are uppercased before ConsentManager sees
        // them, so typed case does not matter. Toggle without a category reads isAllEnabled when
        // it runs and passes the opposite to debugSet.
        dispatcher.register(Commands.literal("supernaturalcore")
                .then(QueryCommand.node())
                .then(Commands.literal("setrace")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("race", ResourceLocationArgument.id())
                                .suggests(RACE_SUGGESTIONS)
                                .executes(ctx -> setRace(ctx.getSource(),
                                        getEntityOrSelf(ctx.getSource()),
                                        ResourceLocationArgument.getId(ctx, "race")))
                                .then(Commands.argument("entity", EntityArgument.entity())
                                        .executes(ctx -> setRace(ctx.getSource(),
                                                EntityArgument.getEntity(ctx, "entity"),
                                                ResourceLocationArgument.getId(ctx, "race")))))
                )
                .then(Commands.literal("grantability")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("ability", ResourceLocationArgument.id())
                                .suggests(ABILITY_SUGGESTIONS)
                                .executes(ctx -> grantAbility(ctx.getSource(),
                                        getPlayerOrSelf(ctx.getSource()),
                                        ResourceLocationArgument.getId(ctx, "ability")))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> grantAbility(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player"),
                                                ResourceLocationArgument.getId(ctx, "ability")))))
                )
                .then(Commands.literal("grantenergy")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                .executes(ctx -> grantEnergy(ctx.getSource(),
                                        getPlayerOrSelf(ctx.getSource()),
                                        IntegerArgumentType.getInteger(ctx, "amount")))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> grantEnergy(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player"),
                                                IntegerArgumentType.getInteger(ctx, "amount")))))
                )
                .then(Commands.literal("checkattachment")
                        .requires(source -> source.getEntity() instanceof ServerPlayer)
                        .executes(ctx -> checkAttachment(ctx.getSource().getPlayerOrException()))
                )
                .then(Commands.literal("resetcooldowns")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> resetCooldowns(EntityArgument.getPlayer(ctx, "player"))))
                )
                // ---- debug logging toggles ----
                .then(Commands.literal("debug")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("status")
                                .executes(ctx -> debugStatus(ctx.getSource())))
                        .then(Commands.literal("on")
                                .executes(ctx -> debugSet(ctx.getSource(), "all", true))
                                .then(Commands.argument("category", StringArgumentType.string())
                                        .suggests(DEBUG_SUGGESTIONS)
                                        .executes(ctx -> debugSet(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "category"), true))))
                        .then(Commands.literal("off")
                                .executes(ctx -> debugSet(ctx.getSource(), "all", false))
                                .then(Commands.argument("category", StringArgumentType.string())
                                        .suggests(DEBUG_SUGGESTIONS)
                                        .executes(ctx -> debugSet(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "category"), false))))
                        .then(Commands.literal("toggle")
                                .executes(ctx -> debugSet(ctx.getSource(), "all",
                                        !SupernaturalDebug.isAllEnabled()))
                                .then(Commands.argument("category", StringArgumentType.string())
                                        .suggests(DEBUG_SUGGESTIONS)
                                        .executes(ctx -> debugToggle(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "category")))))
                )
                // ---- spells ----
                .then(Commands.literal("spell")
                        .then(Commands.literal("cast")
                                .requires(source -> source.getEntity() instanceof ServerPlayer)
                                .then(Commands.argument("spell", ResourceLocationArgument.id())
                                        .suggests(SPELL_SUGGESTIONS)
                                        .executes(ctx -> castSpell(ctx.getSource(),
                                                ResourceLocationArgument.getId(ctx, "spell"), ""))
                                        .then(Commands.argument("args", StringArgumentType.greedyString())
                                                .executes(ctx -> castSpell(ctx.getSource(),
                                                        ResourceLocationArgument.getId(ctx, "spell"),
                                                        StringArgumentType.getString(ctx, "args")))))
                        )
                        .then(Commands.literal("list")
                                .requires(source -> source.getEntity() instanceof ServerPlayer)
                                .executes(ctx -> listSpells(ctx.getSource().getPlayerOrException())))
                        .then(Commands.literal("learn")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.argument("spell", ResourceLocationArgument.id())
                                        .suggests(SPELL_SUGGESTIONS)
                                        .executes(ctx -> learnSpell(ctx.getSource(),
                                                getPlayerOrSelf(ctx.getSource()),
                                                ResourceLocationArgument.getId(ctx, "spell"), true))
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(ctx -> learnSpell(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        ResourceLocationArgument.getId(ctx, "spell"), true)))))
                        .then(Commands.literal("forget")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.argument("spell", ResourceLocationArgument.id())
                                        .suggests(SPELL_SUGGESTIONS)
                                        .executes(ctx -> learnSpell(ctx.getSource(),
                                                getPlayerOrSelf(ctx.getSource()),
                                                ResourceLocationArgument.getId(ctx, "spell"), false))
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(ctx -> learnSpell(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        ResourceLocationArgument.getId(ctx, "spell"), false)))))
                )
                // ---- spell consent ----
                .then(Commands.literal("accept")
                        .requires(source -> source.getEntity() instanceof ServerPlayer)
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(ctx -> ConsentManager.accept(
                                        ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "id").toUpperCase()) ? 1 : 0))
                )
                .then(Commands.literal("deny")
                        .requires(source -> source.getEntity() instanceof ServerPlayer)
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(ctx -> ConsentManager.deny(
                                        ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "id").toUpperCase()) ? 1 : 0))
                )
                // ---- warding (operator tool to inspect/manage a player's wards) ----
                .then(Commands.literal("ward")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("list")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> listWards(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("key", StringArgumentType.word())
                                                .executes(ctx -> removeWard(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        StringArgumentType.getString(ctx, "key"))))))
                        // ward add <player> <key> <level> [category] --
                        // grants a permanent ward; a category makes it category-specific.
                        .then(Commands.literal("add")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("key", StringArgumentType.word())
                                                .then(Commands.argument("level", IntegerArgumentType.integer(0))
                                                        .executes(ctx -> addWard(ctx.getSource(),
                                                                EntityArgument.getPlayer(ctx, "player"),
                                                                StringArgumentType.getString(ctx, "key"),
                                                                IntegerArgumentType.getInteger(ctx, "level"), null))
                                                        .then(Commands.argument("category", StringArgumentType.word())
                                                                .suggests(CATEGORY_SUGGESTIONS)
                                                                .executes(ctx -> addWard(ctx.getSource(),
                                                                        EntityArgument.getPlayer(ctx, "player"),
                                                                        StringArgumentType.getString(ctx, "key"),
                                                                        IntegerArgumentType.getInteger(ctx, "level"),
                                                                        StringArgumentType.getString(ctx, "category")))))))))
        );
    }

    // ---- debug logging ----

    /** Lists every category and whether it is currently on or off. */
    private static int debugStatus(CommandSourceStack source) {
        // The header reads ALL ON while the global switch is set. The false flag shows this report
        // only to the caller and does not broadcast it to operators.
        source.sendSuccess(() -> Component.literal("Debug logging: "
                + (SupernaturalDebug.isAllEnabled() ? "ALL ON" : "per-category")).withStyle(ChatFormatting.GOLD), false);
        // The map goes from category id to description, and this prints one line per entry in its
        // iteration order.
        SupernaturalDebug.categories().forEach((id, desc) -> {
            boolean on = SupernaturalDebug.isEnabled(id);
            // A verbose category that is currently off gets a hint. A category that is on, or not
            // verbose, gets no tag.
            String tag = SupernaturalDebug.isVerbose(id) && !on
                    ? " (verbose: name it to enable)" : "";
            // An empty description drops the " - " separator, so the line ends at the id or the
            // tag.
            source.sendSuccess(() -> Component.literal((on ? " [ON]  " : " [off] ") + id
                    + (desc.isEmpty() ? "" : " - " + desc) + tag)
                    .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.GRAY), false);
        });
        // Returns 1 even when no categories are registered, because printing the header alone
        // still counts as success.
        return 1;
    }

    /**
     * Shared by on, off and toggle with no category. Since all is checked before any category
     * lookup, ALL or All also switches every category at once.
     */
    private static int debugSet(CommandSourceStack source, String category, boolean enabled) {
        if ("all".equalsIgnoreCase(category)) {
            SupernaturalDebug.setAll(enabled);
            // The true flag broadcasts the change to other operators and the server log, unlike
            // the status report.
            source.sendSuccess(() -> Component.literal("All debug logging " + (enabled ? "enabled" : "disabled")
                    + ". Output goes to latest.log."), true);
            return 1;
        }
        // Returns null when the text matches neither a registered full id nor any registered path.
        ResourceLocation id = resolveCategory(category);
        if (id == null) {
            source.sendFailure(Component.literal("Unknown debug category: " + category));
            return 0;
        }
        SupernaturalDebug.set(id, enabled);
        source.sendSuccess(() -> Component.literal("Debug " + id + " " + (enabled ? "enabled" : "disabled") + "."), true);
        return 1;
    }

    /**
     * Only single categories come here. The word all gets no special case and is resolved like any
     * other name.
     */
    private static int debugToggle(CommandSourceStack source, String category) {
        ResourceLocation id = resolveCategory(category);
        if (id == null) {
            source.sendFailure(Component.literal("Unknown debug category: " + category));
            return 0;
        }
        // toggle returns the new state, so the message reports what the category became, not what
        // it was.
        boolean now = SupernaturalDebug.toggle(id);
        source.sendSuccess(() -> Component.literal("Debug " + id + " " + (now ? "enabled" : "disabled") + "."), true);
        return 1;
    }

    /** Resolves a category given as a full registered id or as a bare path (case-insensitive). */
    private static ResourceLocation resolveCategory(String text) {
        // Example: "spells" parses to minecraft:spells, which is unregistered, so it falls through
        // to the path loop. "Spells" contains an uppercase letter, so tryParse returns null, and
        // the loop then matches the path spells case-insensitively.
        ResourceLocation direct = ResourceLocation.tryParse(text);
        if (direct != null && SupernaturalDebug.isRegistered(direct)) return direct;
        // When two namespaces register the same path, the first id in the map's iteration order
        // wins.
        for (ResourceLocation id : SupernaturalDebug.categories().keySet()) {
            if (id.getPath().equalsIgnoreCase(text)) return id;
        }
        return null;
    }

    // ---- spells ----

    private static int castSpell(CommandSourceStack source, ResourceLocation spellId, String argString) {
        // The node's requires already limits this to player sources. The null check still keeps
        // the handler from running without a caster.
        ServerPlayer player = source.getPlayer();
        if (player == null) return 0;
        Spell spell = SpellAPI.getSpell(spellId);
        if (spell == null) {
            source.sendFailure(Component.literal("Unknown spell: " + spellId));
            return 0;
        }
        // Example: "  north   3 " is trimmed to "north   3" and split on runs of whitespace into
        // [north, 3]. A blank string gives an empty list and is never split. The list from
        // Arrays.asList cannot grow or shrink.
        List<String> args = argString.isBlank() ? List.of() : Arrays.asList(argString.trim().split("\\s+"));
        SpellResult result = SpellAPI.cast(player, spell, null, null, args);
        // Only FAILED maps to 0. Every other SpellResult counts as a successful command.
        return result == SpellResult.FAILED ? 0 : 1;
    }

    private static int listSpells(ServerPlayer player) {
        SpellStorage storage = SpellAPI.getSpellsFrom(player);
        // A null storage is treated the same as one with no known spells, and both return 0.
        if (storage == null || storage.getKnownSpells().isEmpty()) {
            player.sendSystemMessage(Component.literal("You know no spells.").withStyle(ChatFormatting.GRAY));
            return 0;
        }
        player.sendSystemMessage(Component.literal("Known spells:").withStyle(ChatFormatting.GOLD));
        for (ResourceLocation id : storage.getKnownSpells()) {
            Spell spell = SpellAPI.getSpell(id);
            // The cooldown is divided by 20, reading it as game ticks at 20 per second. For
            // example, 50 becomes " (2.5s)". It is skipped when the id does not resolve to a
            // spell.
            String cd = spell != null && storage.isOnCooldown(spell)
                    ? String.format(" (%.1fs)", storage.getCooldown(spell) / 20.0) : "";
            // A known id missing from the spell registry still gets a line, showing the raw id and
            // "?" in place of category and level.
            player.sendSystemMessage(Component.literal(" - ")
                    .append(spell == null ? Component.literal(id.toString()) : spell.getName())
                    .append(Component.literal(" ["
                            + (spell == null ? "?" : spell.getCategory().id() + ", lvl " + spell.getBaseLevel(null))
                            + "]" + cd).withStyle(ChatFormatting.DARK_GRAY)));
        }
        return 1;
    }

    private static int learnSpell(CommandSourceStack source, ServerPlayer player, ResourceLocation spellId, boolean learn) {
        // Null means no player argument was given and the source is not a player.
        if (player == null) {
            source.sendFailure(Component.literal("Must specify a player or run as a player."));
            return 0;
        }
        Spell spell = SpellAPI.getSpell(spellId);
        if (spell == null) {
            source.sendFailure(Component.literal("Unknown spell: " + spellId));
            return 0;
        }
        // Learn and forget share this path. The feedback message goes out either way, and only the
        // return value carries the boolean from SpellAPI.
        boolean ok = learn ? SpellAPI.learn(player, spell) : SpellAPI.forget(player, spell);
        source.sendSuccess(() -> Component.literal((learn ? "Taught " : "Removed ") + spellId
                + (learn ? " to " : " from ") + player.getName().getString()), true);
        return ok ? 1 : 0;
    }

    // ---- wards ----

    /** Lists every warding on {@code player} with level, specialty, anti tag, and remaining duration. */
    private static int listWards(CommandSourceStack source, ServerPlayer player) {
        WardStorage storage = WardingAPI.getWards(player);
        // A player with no ward storage is reported the same as one with an empty storage, and the
        // command returns 0.
        if (storage == null || storage.getWards().isEmpty()) {
            source.sendSuccess(() -> Component.literal(player.getName().getString() + " has no wards."), false);
            return 0;
        }
        // The level's game time is used as the clock against which expiryTick is compared.
        long now = player.level().getGameTime();
        for (WardEntry w : storage.getWards()) {
            String extra = (w.specialty() != null ? " vs " + w.specialty().id() : "")
                    + (w.antiTag() != null ? " anti " + w.antiTag().getPath() + " (-" + w.antiWeaken() + ")" : "")
                    + (w.expiryTick() >= 0 ? " " + Math.max(0, (w.expiryTick() - now) / 20) + "s" : " permanent");
            source.sendSuccess(() -> Component.literal(" - " + w.key() + " lvl " + w.level() + extra), false);
        }
        return 1;
    }

    /** Adds a permanent ward to {@code player}, optionally specialised to a spell category. */
    private static int addWard(CommandSourceStack source, ServerPlayer player, String key, int level, String category) {
        // A null specialty means the ward is not tied to any spell category.
        SpellCategory specialty = null;
        if (category != null) {
            specialty = SpellCategory.byId(category);
            if (specialty == null) {
                source.sendFailure(Component.literal("Unknown spell category: " + category));
                return 0;
            }
        }
        // This runs only after the category has resolved, so a bad category name leaves the
        // player's wards unchanged.
        WardingAPI.addWard(player, WardEntry.permanent(key, level, specialty));
        source.sendSuccess(() -> Component.literal("Added ward " + key + " (level " + level + ") to "
                + player.getName().getString()), true);
        return 1;
    }

    private static int removeWard(CommandSourceStack source, ServerPlayer player, String key) {
        // Both outcomes are broadcast to operators. The return value distinguishes an actual
        // removal from a key that was not present.
        boolean removed = WardingAPI.removeWard(player, key);
        source.sendSuccess(() -> Component.literal(removed
                ? "Removed ward " + key : "No ward " + key + " on " + player.getName().getString()), true);
        return removed ? 1 : 0;
    }

    private static int resetCooldowns(ServerPlayer player) {
        Abilities abilities = AbilityAPI.getAbilitiesFrom(player);
        // Every learned ability is visited, and each of its modes from 0 to getModes() - 1 is
        // cleared. An instance with zero modes is skipped by the inner loop.
        for (SupernaturalAbilityInstance instance : abilities.getLearnedAbilities().values()) {
            for (int m = 0; m < instance.getModes(); m++) instance.clearCooldown(m);
        }
        // Marked dirty once, after all ability cooldowns have been cleared.
        abilities.markDirty();
        // The race cooldown is zeroed only when the player currently has a race.
        RaceAPI.getRaceFrom(player).getRace().ifPresent(r -> r.setCooldown(0));
        SpellStorage spells = SpellAPI.getSpellsFrom(player);
        // Spell storage can be null, and then spell cooldowns are skipped. The ability and race
        // cooldowns above are still cleared.
        if (spells != null) spells.clearCooldowns();
        // The confirmation goes to the target player, not the command source, so an operator
        // resetting someone else sees no message.
        player.sendSystemMessage(Component.literal("All cooldowns reset."));
        return 1;
    }

    private static int checkAttachment(ServerPlayer player) {
        // Only the main hand is checked, and the off hand is ignored.
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            player.sendSystemMessage(Component.literal("Hold an item to check its attachment value."));
            return 0;
        }
        // Only items that already carry an id can be looked up. getItemId is called only after
        // this check.
        if (!ItemAttachment.hasItemId(held)) {
            player.sendSystemMessage(Component.literal("This item has no attachment id yet."));
            return 0;
        }
        UUID itemId = ItemAttachment.getItemId(held);
        // Looked up in the player's current server level by the pair of player UUID and item UUID.
        int value = WorldAttachmentData.get(player.serverLevel()).getAttachment(player.getUUID(), itemId);
        player.sendSystemMessage(Component.literal("Attachment value: " + value));
        return 1;
    }

    private static Entity getEntityOrSelf(CommandSourceStack source) {
        // Null for a source with no entity, such as the console. setRace then fails its
        // LivingEntity check and reports that the target must be living.
        return source.getEntity();
    }

    private static ServerPlayer getPlayerOrSelf(CommandSourceStack source) {
        // Null unless the source entity is a server player. Each handler that takes the result
        // checks for null.
        return source.getPlayer();
    }

    private static int setRace(CommandSourceStack source, Entity entity, ResourceLocation raceId) {
        // A null or non-living entity skips this block and reaches the failure message below.
        if (entity instanceof LivingEntity living) {
            // Reject unregistered race ids up front so a typo is reported to the operator.
            if (RaceAPI.getRaceRegistry().get(raceId) == null) {
                source.sendFailure(Component.literal("Unknown race: " + raceId));
                return 0;
            }
            try {
                // Any exception from the race change is caught, logged with its stack trace, and
                // its message is shown to the source, so the command returns 0 instead of
                // propagating it.
                boolean success = RaceAPI.getRaceFrom(living).setRace(raceId, false);
                source.sendSuccess(() -> Component.literal("Set race of " + living.getName().getString() + " to " + raceId), true);
                // The success message is sent before the return, even when setRace reports false.
                return success ? 1 : 0;
            } catch (Exception e) {
                SupernaturalCore.LOG.error("setrace failed for " + raceId, e);
                source.sendFailure(Component.literal("Failed to set race " + raceId + ": " + e.getMessage()));
                return 0;
            }
        }
        source.sendFailure(Component.literal("Target must be a living entity."));
        return 0;
    }

    private static int grantAbility(CommandSourceStack source, ServerPlayer player, ResourceLocation abilityId) {
        if (player == null) {
            source.sendFailure(Component.literal("Must specify a player or run as a player."));
            return 0;
        }
        // The id is checked against the registry before learnAbility, so an unknown id is reported
        // and learnAbility is never called for it.
        if (AbilityAPI.getAbilityRegistry().get(abilityId) == null) {
            source.sendFailure(Component.literal("Unknown ability: " + abilityId));
            return 0;
        }
        boolean success = AbilityAPI.getAbilitiesFrom(player).learnAbility(abilityId);
        source.sendSuccess(() -> Component.literal("Granted ability " + abilityId + " to " + player.getName().getString()), true);
        // learnAbility's boolean becomes the result, while the granted message is sent regardless.
        return success ? 1 : 0;
    }

    private static int grantEnergy(CommandSourceStack source, ServerPlayer player, int amount) {
        if (player == null) {
            source.sendFailure(Component.literal("Must specify a player or run as a player."));
            return 0;
        }
        // The argument type guarantees an amount of at least 1, so this never removes energy.
        EnergyAPI.addEnergy(player, amount);
        source.sendSuccess(() -> Component.literal("Granted " + amount + " energy to " + player.getName().getString()), true);
        return 1;
    }
}
