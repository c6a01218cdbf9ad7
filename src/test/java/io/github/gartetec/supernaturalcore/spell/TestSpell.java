/*
 * The spell is registered into the spell registry under the test namespace and fetched from the
 * register at once, so each static TestSpell field holds a live registry entry. SpellCostTest
 * reads casts to learn whether the spell body ran, and uses key() to build the expected refusal
 * messages.
 */
package io.github.gartetec.supernaturalcore.spell;

import io.github.gartetec.supernaturalcore.registry.SupernaturalDeferredRegister;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** A registered spell whose cast args pick the outcome ("veto", "fail", "throw"); it records each cast. */
final class TestSpell extends Spell {
    private static final SupernaturalDeferredRegister<Spell> SPELLS =
            SupernaturalDeferredRegister.create(SpellAPI.getSpellRegistry(), "test");

    /**
     * Grows on every call to cast, including one that then throws, and is never cleared, so
     * callers compare sizes before and after a cast.
     */
    final List<SpellCastContext> casts = new ArrayList<>();

    private TestSpell(Properties properties) {
        super(properties);
    }

    static TestSpell register(String name, Properties properties) {
        // get() is called at once and the result is cast back to TestSpell, the type the supplier
        // creates.
        return (TestSpell) SPELLS.register("spell_" + name, () -> new TestSpell(properties)).get();
    }

    static Properties props(SpellCategory category) {
        return new Properties().category(category);
    }

    SpellCastContext last() {
        // Throws IndexOutOfBoundsException when no cast has been recorded.
        return casts.get(casts.size() - 1);
    }

    String key() {
        return "test.spell." + getRegistryName().getPath();
    }

    @Override
    public Component canCast(SpellCastContext ctx) {
        // Args without "veto" give null, which the successful casts in SpellCostTest show lets the
        // cast go ahead.
        return ctx.args().contains("veto") ? Component.literal("vetoed") : null;
    }

    @Override
    public SpellResult cast(SpellCastContext ctx) {
        // Recorded before the throw check, so a cast that throws is still counted.
        casts.add(ctx);
        if (ctx.args().contains("throw")) throw new IllegalStateException("test spell throws");
        return ctx.args().contains("fail") ? SpellResult.FAILED : SpellResult.SUCCESS;
    }
}
