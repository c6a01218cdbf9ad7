/*
 * Base class for every spell. Fixed settings come from a Properties builder, and subclasses supply
 * cast plus optional hooks such as canCast, alternateUse, onWarded and onDenied. A spell stores no
 * id of its own: each call looks it up in the SpellAPI spell registry, and translation keys,
 * equality and hashing all come from that id. Level, cooldown and costs receive the cast context,
 * so subclasses can vary them per cast, while the defaults return the configured values.
 */
package io.github.gartetec.supernaturalcore.spell;

import io.github.gartetec.supernaturalcore.spell.cost.SpellCost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public abstract class Spell {

    private final SpellCategory category;
    private final SpellAlignment alignment;
    private final int baseLevel;
    private final Set<ResourceLocation> tags;
    private final SpellTargeting targeting;
    private final int cooldownTicks;
    private final double range;
    /**
     * This stays null when the builder set no costs; getCosts then returns an empty list.
     */
    private final Function<SpellCastContext, List<SpellCost>> costs;
    private final boolean speakIncantation;

    private final boolean combat;


    private final List<String> chatArgs;

    protected Spell(Properties properties) {
        // A builder that never set a category throws NullPointerException with the message
        // "category".
        this.category = Objects.requireNonNull(properties.category, "category");
        this.alignment = properties.alignment;
        this.baseLevel = properties.baseLevel;
        // The tags are copied into an insertion-ordered set, so later builder changes do not reach
        // the spell.
        this.tags = Collections.unmodifiableSet(new LinkedHashSet<>(properties.tags));
        this.targeting = properties.targeting;
        this.cooldownTicks = properties.cooldownTicks;
        this.range = properties.range;
        this.costs = properties.costs;
        this.speakIncantation = properties.speakIncantation;
        // List.copyOf makes an immutable snapshot and rejects null entries.
        this.chatArgs = List.copyOf(properties.chatArgs);

        this.combat = properties.combat;
    }

    public boolean isCombatAllowed() {
        return combat;
    }

    /** Declared chat inputs the cast needs from the caster, in order. */
    public List<String> getChatArgs() {
        return chatArgs;
    }

    /** Whether this spell requires chat inputs before it can be cast. */
    public boolean needsChat() {
        return !chatArgs.isEmpty();
    }

    @Nullable
    public ResourceLocation getRegistryName() {
        // This is null until the spell is registered, so every id-derived method below has a
        // fallback for that case.
        return SpellAPI.getSpellRegistry().getId(this);
    }

    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        if (id == null) return Component.literal("?");
        // Slashes in the path become dots, so foo:fire/ball gives foo.spell.fire.ball. An
        // unregistered spell shows a literal "?".
        return Component.translatable("%s.spell.%s".formatted(id.getNamespace(),
                id.getPath().replace('/', '.')));
    }

    public MutableComponent getDescription() {
        ResourceLocation id = getRegistryName();
        if (id == null) return Component.empty();
        return Component.translatable("%s.spell.%s.description".formatted(id.getNamespace(),
                id.getPath().replace('/', '.')));
    }

    public String getIncantationKey() {
        ResourceLocation id = getRegistryName();
        // An unregistered spell yields an empty key.
        if (id == null) return "";
        return "%s.spell.%s.incantation".formatted(id.getNamespace(),
                id.getPath().replace('/', '.'));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Two spells are equal when they have the same class and the same registered id. Two
        // unregistered spells of one class compare equal, because both ids are null.
        return Objects.equals(getRegistryName(), ((Spell) o).getRegistryName());
    }

    @Override
    public int hashCode() {
        // The hash follows the registry id, so it differs before and after the spell is
        // registered.
        return Objects.hashCode(getRegistryName());
    }

    public SpellCategory getCategory() {
        return category;
    }

    public SpellAlignment getAlignment() {
        return alignment;
    }

    public int getBaseLevel(SpellCastContext ctx) {
        return baseLevel;
    }

    public Set<ResourceLocation> getTags() {
        return tags;
    }

    public boolean hasTag(ResourceLocation tag) {
        return tags.contains(tag);
    }

    public SpellTargeting getTargeting() {
        return targeting;
    }

    public int getCooldownTicks(SpellCastContext ctx) {
        return cooldownTicks;
    }

    public double getRange() {
        return range;
    }

    public boolean speaksIncantation() {
        return speakIncantation;
    }

    public List<SpellCost> getCosts(SpellCastContext ctx) {
        // With costs set through the varargs builder, each call returns a fresh mutable list.
        return costs == null ? List.of() : costs.apply(ctx);
    }

    @Nullable
    public Component canCast(SpellCastContext ctx) {
        // A null result allows the cast; a component stands for the refusal to show.
        return null;
    }

    public boolean alternateUse(LivingEntity caster) {
        return false;
    }

    public abstract SpellResult cast(SpellCastContext ctx);

    public void onWarded(SpellCastContext ctx, int wardLevel) {
        // The translation gets three arguments: the spell name, the ward level and the cast's
        // spell level.
        ctx.message(Component.translatable("supernaturalcore.spell.warded",
                getName(), wardLevel, ctx.spellLevel()));
    }

    public void onDenied(SpellCastContext ctx) {
        ctx.message(Component.translatable("supernaturalcore.spell.denied", getName()));
    }

    /**
     * The defaults are neutral alignment, level 1, no targeting, a 20-tick cooldown, a range of
     * 16, no costs, no incantation and no combat flag. Only category has no default.
     */
    public static final class Properties {

        SpellCategory category;
        SpellAlignment alignment = SpellAlignment.NEUTRAL;
        int baseLevel = 1;
        final Set<ResourceLocation> tags = new LinkedHashSet<>();
        SpellTargeting targeting = SpellTargeting.NONE;
        int cooldownTicks = 20;
        double range = 16.0;
        Function<SpellCastContext, List<SpellCost>> costs;
        boolean speakIncantation = false;
        boolean combat = false;

        public Properties category(SpellCategory category) {
            this.category = category;
            return this;
        }

        public Properties alignment(SpellAlignment alignment) {
            this.alignment = alignment;
            return this;
        }

        public Properties level(int baseLevel) {
            this.baseLevel = baseLevel;
            return this;
        }

        /**
         * Tags are added to the existing set, and duplicates collapse.
         */
        public Properties tags(ResourceLocation... tags) {
            Collections.addAll(this.tags, tags);
            return this;
        }

        public Properties targeting(SpellTargeting targeting) {
            this.targeting = targeting;
            return this;
        }

        public Properties cooldown(int ticks) {
            this.cooldownTicks = ticks;
            return this;
        }

        public Properties range(double range) {
            this.range = range;
            return this;
        }

        public Properties costs(SpellCost... costs) {
            List<SpellCost> list = List.of(costs);
            // The fixed list is captured once, and each cast context gets its own mutable copy of
            // it.
            this.costs = ctx -> new ArrayList<>(list);
            return this;
        }

        public Properties costs(Function<SpellCastContext, List<SpellCost>> costs) {
            this.costs = costs;
            return this;
        }

        /** The chat inputs a cast needs from its caster, in order. */
        List<String> chatArgs = new ArrayList<>();
        /**
         * Each call replaces any earlier arguments rather than appending to them. List.of rejects
         * null kinds.
         */
        public Properties chatArgs(String... kinds) { chatArgs = List.of(kinds); return this; }




        /**
         * The builder can only switch the combat flag on; it starts off.
         */
        public Properties combat() {
            this.combat = true;
            return this;
        }

        public Properties incantation() {
            this.speakIncantation = true;
            return this;
        }
    }
}
