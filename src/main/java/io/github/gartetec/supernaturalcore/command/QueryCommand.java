/*
 * Builds the brigadier node for a diagnostic command that prints an entity's supernatural state to
 * the caller in chat. node() wires three entry points into query, which checks the entity and the
 * section name and then calls the section printers in a fixed order. Each printer reads one
 * subsystem's API and formats numbers through num. It emits its text through line, header and kv,
 * so all output goes to the command source.
 */
package io.github.gartetec.supernaturalcore.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import io.github.gartetec.supernaturalcore.ability.api.Abilities;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;
import io.github.gartetec.supernaturalcore.artifact.api.ArtifactAPI;
import io.github.gartetec.supernaturalcore.artifact.api.ArtifactInstance;
import io.github.gartetec.supernaturalcore.energy.EnergyAPI;
import io.github.gartetec.supernaturalcore.grace.GraceAPI;
import io.github.gartetec.supernaturalcore.keybind.KeybindAPI;
import io.github.gartetec.supernaturalcore.keybind.KeybindData;
import io.github.gartetec.supernaturalcore.race.api.RaceAPI;
import io.github.gartetec.supernaturalcore.race.api.SupernaturalRaceInstance;
import io.github.gartetec.supernaturalcore.soul.SoulAPI;
import io.github.gartetec.supernaturalcore.spell.Spell;
import io.github.gartetec.supernaturalcore.spell.SpellAPI;
import io.github.gartetec.supernaturalcore.spell.impl.SpellStorage;
import io.github.gartetec.supernaturalcore.spell.warding.WardEntry;
import io.github.gartetec.supernaturalcore.spell.warding.WardStorage;
import io.github.gartetec.supernaturalcore.spell.warding.WardingAPI;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/**
 * {@code query [target] [section]} — prints a diagnostic snapshot of an entity: race, pools, abilities, spells,
 * artifacts, wards and the supernatural attribute backing values. Sections: {@code all}, {@code race}, {@code abilities},
 * {@code pools}, {@code spells}, {@code artifacts}, {@code wards}, {@code attributes} (default {@code all}).
 * Querying another entity requires permission level 2.
 */
public final class QueryCommand {
    private QueryCommand() {}

    /**
     * This list serves both as the tab-completion list and as the validation set in query. A new
     * section must be added here and also given its own branch in query.
     */
    private static final List<String> SECTIONS =
            List.of("all", "race", "abilities", "pools", "spells", "artifacts", "wards", "attributes");

    private static final SuggestionProvider<CommandSourceStack> SECTION_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(SECTIONS, builder);

    /**
     * There are three forms: bare query runs on the caller with all, and query <target> and query
     * <target> <section> both sit under a permission-2 requirement. A caller below that level
     * therefore cannot pick a section, even for themselves.
     */
    public static ArgumentBuilder<CommandSourceStack, ?> node() {
        return Commands.literal("query")
                .executes(ctx -> query(ctx.getSource(), self(ctx), "all"))
                .then(Commands.argument("target", EntityArgument.entity())
                        .requires(s -> s.hasPermission(2))
                        .executes(ctx -> query(ctx.getSource(), EntityArgument.getEntity(ctx, "target"), "all"))
                        .then(Commands.argument("section", StringArgumentType.word())
                                .suggests(SECTION_SUGGESTIONS)
                                .executes(ctx -> query(ctx.getSource(),
                                        EntityArgument.getEntity(ctx, "target"),
                                        StringArgumentType.getString(ctx, "section")))));
    }

    /**
     * This throws when the source has no entity, such as the server console, and brigadier reports
     * that as a command error. Such a source must name a target.
     */
    private static Entity self(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return ctx.getSource().getEntityOrException();
    }

    private static int query(CommandSourceStack source, Entity entity, String section) {
        // Non-living entities are rejected with result 0, because every section reads
        // living-entity data.
        if (!(entity instanceof LivingEntity living)) {
            source.sendFailure(Component.literal(entity.getName().getString() + " is not a living creature."));
            return 0;
        }
        // Sections match case-insensitively, so Pools becomes pools. The failure message echoes
        // the text as it was typed.
        String lowerSection = section.toLowerCase(Locale.ROOT);
        if (!SECTIONS.contains(lowerSection)) {
            source.sendFailure(Component.literal("Unknown section '" + section + "'. One of: " + String.join(", ", SECTIONS)));
            return 0;
        }
        boolean all = lowerSection.equals("all");

        // The printing order is fixed here, not by the order of SECTIONS or by user input. all
        // prints every section under one name header, and the return value 1 signals success.
        line(source, Component.literal("=== " + living.getName().getString() + " ===").withStyle(ChatFormatting.GOLD));
        if (all || lowerSection.equals("race")) race(source, living);
        if (all || lowerSection.equals("pools")) pools(source, living);
        if (all || lowerSection.equals("abilities")) abilities(source, living);
        if (all || lowerSection.equals("spells")) spells(source, living);
        if (all || lowerSection.equals("artifacts")) artifacts(source, living);
        if (all || lowerSection.equals("wards")) wards(source, living);
        if (all || lowerSection.equals("attributes")) attributes(source, living);
        return 1;
    }

    private static void line(CommandSourceStack source, Component c) {
        // The false flag keeps the output from being broadcast to other operators. The supplier
        // just returns the prebuilt component.
        source.sendSuccess(() -> c, false);
    }

    private static void header(CommandSourceStack source, String title) {
        line(source, Component.literal(title).withStyle(ChatFormatting.YELLOW));
    }

    private static MutableComponent kv(String key, Object value) {
        // The leading space indents values under their header. String.valueOf turns a null value
        // into the text null rather than failing.
        return Component.literal(" " + key + ": ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.valueOf(value)).withStyle(ChatFormatting.WHITE));
    }

    private static String num(double v) {
        // Whole values below 1e9 print without decimals, and everything else prints with two. So
        // 100.0 gives 100, 0.05 gives 0.05 and 1.5 gives 1.50, while 2e9 gives 2000000000.00
        // because the long branch is skipped.
        return v == Math.floor(v) && Math.abs(v) < 1e9 ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    private static void race(CommandSourceStack s, LivingEntity e) {
        header(s, "Race");
        Optional<SupernaturalRaceInstance> opt = RaceAPI.getRaceFrom(e).getRace();
        if (opt.isEmpty()) {
            line(s, kv("race", "none"));
            return;
        }
        SupernaturalRaceInstance inst = opt.get();
        line(s, kv("race", inst.getRaceId()).append(Component.literal(" (").append(inst.getDisplayName()).append(")")
                .withStyle(ChatFormatting.DARK_GRAY)));
        // The variant is optional and skipped when null, but difficulty always prints.
        if (inst.getVariant() != null) line(s, kv("variant", inst.getVariant()));
        line(s, kv("difficulty", inst.getDifficulty()));
        if (inst.isOnCooldown()) line(s, kv("cooldown", inst.getCooldown() + "s"));
        List<SupernaturalAbility> intrinsic = inst.getObtainedIntrinsicAbilities();
        if (!intrinsic.isEmpty()) {
            line(s, kv("intrinsic", String.join(", ", intrinsic.stream()
                    .map(a -> String.valueOf(a.getRegistryName())).toList())));
        }
        // The raw tag text is cut to its first 300 characters plus an ellipsis, so one query
        // cannot flood chat.
        if (inst.getTag() != null && !inst.getTag().isEmpty()) {
            String tag = inst.getTag().toString();
            line(s, kv("data", tag.length() > 300 ? tag.substring(0, 300) + "…" : tag));
        }
    }

    private static void pools(CommandSourceStack s, LivingEntity e) {
        header(s, "Pools");
        line(s, kv("energy", num(EnergyAPI.getEnergy(e)) + " / " + num(EnergyAPI.getMaxEnergy(e))
                + "  (+" + num(EnergyAPI.getRegeneration(e)) + ")"));
        line(s, kv("grace", num(GraceAPI.getGrace(e)) + " / " + num(GraceAPI.getMaxGrace(e))
                + "  (+" + num(GraceAPI.getRegeneration(e)) + ", damaged " + num(GraceAPI.getDamagedGrace(e)) + ")"));
        line(s, kv("soul", num(SoulAPI.getSoul(e)) + " / " + num(SoulAPI.getMaxSoul(e))
                + "  (+" + num(SoulAPI.getRegeneration(e)) + ")"));
    }

    private static void abilities(CommandSourceStack s, LivingEntity e) {
        Abilities storage = AbilityAPI.getAbilitiesFrom(e);
        Map<ResourceLocation, SupernaturalAbilityInstance> learned = storage.getLearnedAbilities();
        header(s, "Abilities (" + learned.size() + ")");

        // Held status is found by list membership, so it depends on the instance from
        // getLearnedAbilities being equal to one in getHeldAbilities.
        List<SupernaturalAbilityInstance> held = storage.getHeldAbilities();
        for (SupernaturalAbilityInstance inst : learned.values()) {
            StringBuilder extra = new StringBuilder();
            if (inst.isTemporary()) {
                // A negative tick count means the lend has no timer. Otherwise the ticks are
                // divided by 20 with integer division, so 130 ticks shows as 6s.
                extra.append(" [lent ").append(inst.getTemporaryTicks() < 0 ? "no timer"
                        : (inst.getTemporaryTicks() / 20) + "s");
                if (inst.getTemporarySource() != null) extra.append(" by ").append(inst.getTemporarySource());
                extra.append("]");
            }
            if (inst.isToggled()) extra.append(" [on]");
            if (held.contains(inst)) extra.append(" [held]");
            if (inst.getMasteryPoint() > 0) extra.append(" mastery ").append(inst.getMasteryPoint());
            List<Integer> cds = inst.getCooldownList();
            // Only running cooldowns print, and the index suffix appears only when an ability has
            // more than one cooldown slot. With the list [0, 45] the text is cd[1] 2.25s, and with
            // [40] it is cd 2s.
            for (int m = 0; m < cds.size(); m++) {
                if (cds.get(m) > 0) extra.append(" cd").append(cds.size() > 1 ? "[" + m + "]" : "")
                        .append(" ").append(num(cds.get(m) / 20.0)).append("s");
            }
            line(s, Component.literal(" - " + inst.getAbilityId())
                    .withStyle(inst.isTemporary() ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.WHITE)
                    .append(Component.literal(extra.toString()).withStyle(ChatFormatting.DARK_GRAY)));
        }

        KeybindData keys = KeybindAPI.getDataFrom(e);
        // Keybind data may be absent, in which case the slots line is left out entirely.
        if (keys != null) {
            StringBuilder slots = new StringBuilder();
            // Slots are shown numbered from 1, and the stored preset index is shifted by one the
            // same way.
            for (int i = 0; i < KeybindData.SLOT_COUNT; i++) {
                // Only the path of each slot ability is shown, so ids from different namespaces
                // with the same path look alike. Empty slots show a dash.
                ResourceLocation id = keys.getSlotAbility(i);
                slots.append(i > 0 ? ", " : "").append(i + 1).append("=").append(id == null ? "-" : id.getPath());
            }
            line(s, kv("slots (preset " + (keys.getActivePreset() + 1) + ")", slots));
        }
    }

    private static void spells(CommandSourceStack s, LivingEntity e) {
        SpellStorage storage = SpellAPI.getSpellsFrom(e);
        // A null storage becomes an empty set, which also keeps the loop below from ever reaching
        // storage.
        Set<ResourceLocation> known = storage == null ? Set.of() : storage.getKnownSpells();
        header(s, "Spells (" + known.size() + ")");
        for (ResourceLocation id : known) {
            Spell spell = SpellAPI.getSpell(id);
            // An id with no registered spell is listed without a cooldown instead of failing.
            String cd = spell == null || !storage.isOnCooldown(spell) ? ""
                    : " cd " + num(storage.getCooldown(spell) / 20.0) + "s";
            line(s, Component.literal(" - " + id).append(Component.literal(cd).withStyle(ChatFormatting.DARK_GRAY)));
        }
    }

    private static void artifacts(CommandSourceStack s, LivingEntity e) {
        // Only the keys of the equipped artifacts are printed; the instances themselves are not
        // inspected.
        Map<ResourceLocation, ArtifactInstance> equipped = ArtifactAPI.getArtifactsFrom(e).getEquippedArtifacts();
        header(s, "Artifacts (" + equipped.size() + ")");
        for (Map.Entry<ResourceLocation, ArtifactInstance> entry : equipped.entrySet()) {
            line(s, Component.literal(" - " + entry.getKey()));
        }
    }

    private static void wards(CommandSourceStack s, LivingEntity e) {
        WardStorage storage = WardingAPI.getWards(e);
        // Missing ward storage shows as zero wards.
        Collection<WardEntry> wards = storage == null ? List.of() : storage.getWards();
        header(s, "Wards (" + wards.size() + ")");
        // Remaining time is measured against this level's game time.
        long now = e.level().getGameTime();
        for (WardEntry w : wards) {
            String extra = (w.specialty() != null ? " vs " + w.specialty().id() : "")
                    + (w.expiryTick() < 0 ? " permanent" : " " + Math.max(0, (w.expiryTick() - now) / 20) + "s");
            line(s, Component.literal(" - " + w.key() + " lvl " + w.level() + extra));
        }
    }

    private static void attributes(CommandSourceStack s, LivingEntity e) {
        header(s, "Attributes");
        // Walks the whole attribute registry and keeps only the supernaturalcore namespace.
        // Attributes added in SupernaturalAttributes therefore appear here without being listed by
        // hand.
        for (Holder.Reference<Attribute> holder : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
            ResourceLocation id = holder.key().location();
            if (!id.getNamespace().equals("supernaturalcore")) continue;
            AttributeInstance inst = e.getAttribute(holder);
            // When the entity's attribute map lacks the attribute, the lookup returns null and the
            // attribute is skipped rather than shown with its default.
            if (inst == null) continue;
            // The base value and modifier count appear only when modifiers exist. A value of 12
            // with base 10 and one modifier reads 12 (base 10, 1 modifier).
            int mods = inst.getModifiers().size();
            line(s, kv(id.getPath(), num(inst.getValue())
                    + (mods > 0 ? " (base " + num(inst.getBaseValue()) + ", " + mods + " modifier" + (mods == 1 ? "" : "s") + ")" : "")));
        }
    }
}
