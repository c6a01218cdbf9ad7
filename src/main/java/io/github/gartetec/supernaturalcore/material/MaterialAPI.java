package io.github.gartetec.supernaturalcore.material;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Single entry point for material queries.
 *
 * <p>Detection uses two methods, in priority order:</p>
 * <ol>
 *   <li>Tag check: {@code stack.is(material.itemTag())} — the preferred path.</li>
 *   <li>Registry path heuristic: {@code path.contains(material.id())} → true,
 *       with a {@code silver}/{@code silverfish} exception and a list of
 *       names for radioactive materials.</li>
 * </ol>
 */
public final class MaterialAPI {

    private MaterialAPI() {}

    /** Substring matches to reject for the silver heuristic. */
    private static final String[] SILVER_FALSE_POSITIVES = { "silverfish" };

    // -------------------------------------------------------------------- Items

    /**
     * Whether the {@link ItemStack} contains the given material — see class
     * Javadoc for detection order.
     */
    public static boolean contains(ItemStack stack, Material material) {
        // Null and empty stacks never match, so an empty slot yields false for every material.
        if (stack == null || stack.isEmpty()) return false;
        // A tag hit returns at once. The name heuristic can only add matches and never vetoes a
        // tagged item.
        if (stack.is(material.itemTag())) return true;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return nameContains(key, material);
    }

    // -------------------------------------------------------------------- Blocks

    /**
     * Whether the {@link BlockState} contains the given material — tag check
     * first, then the registry path heuristic.
     */
    public static boolean contains(BlockState state, Material material) {
        if (state == null) return false;
        if (state.is(material.blockTag())) return true;
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return nameContains(key, material);
    }

    // --------------------------------------------------------------- Aggregates

    /** All materials present on this stack (via tag or heuristic). */
    public static Set<Material> materialsOf(ItemStack stack) {
        // The result is never null. It is empty when nothing matches, including for a null or
        // empty stack.
        EnumSet<Material> out = EnumSet.noneOf(Material.class);
        for (Material m : Material.values()) {
            if (contains(stack, m)) out.add(m);
        }
        return out;
    }

    /**
     * Whether the entity is currently holding OR wearing an item containing the
     * given material in either hand or any armor slot.
     *
     * <p>This is lenient — it can return true for items whose registry name
     * merely contains the material's keyword.</p>
     */
    public static boolean holdsOrWears(LivingEntity entity, Material material) {
        if (entity == null) return false;
        if (contains(entity.getMainHandItem(), material)) return true;
        if (contains(entity.getOffhandItem(), material)) return true;
        for (ItemStack armor : entity.getArmorSlots()) {
            if (contains(armor, material)) return true;
        }
        return false;
    }

    /**
     * Whether the entity is currently holding (in mainhand) an item containing
     * the given material.
     */
    public static boolean wields(LivingEntity entity, Material material) {
        return entity != null && contains(entity.getMainHandItem(), material);
    }

    // ----------------------------------------------------------------- Internal

    /** Path substrings that mark a registry entry as radioactive. */
    private static final String[] RADIOACTIVE_NAMES = {
            "radioactive", "uranium", "plutonium", "thorium",
            "radium", "yellorium", "cyanite", "blutonium"
    };

    /**
     * Substring heuristic shared by item and block paths.
     *
     * <p>Rules:</p>
     * <ul>
     *   <li>For {@link Material#RADIOACTIVE}: match any of the radioactive-name
     *       set.</li>
     *   <li>For all other materials: checks whether the registry path contains
     *       the material id as a substring.</li>
     *   <li>Exclude known false-positive substrings (currently
     *       {@code silverfish} for {@link Material#SILVER}, {@code basalt} for
     *       {@link Material#SALT}).</li>
     * </ul>
     */
    private static boolean nameContains(ResourceLocation key, Material material) {
        if (key == null) return false;
        String path = key.getPath().toLowerCase();
        // Radioactive ignores its id and uses only the name list. The silver exclusions below
        // never apply to it.
        if (material == Material.RADIOACTIVE) {
            for (String n : RADIOACTIVE_NAMES) {
                if (path.contains(n)) return true;
            }
            return false;
        }
        // This is a plain substring test, so for GOLD both gold_ingot and golden_apple match.
        if (!path.contains(material.id())) return false;
        if (material == Material.SALT && path.contains("basalt")) return false;
        // Exclusions run only after a positive hit: silver_ingot gives true, silverfish_spawn_egg
        // gives false.
        if (material == Material.SILVER) {
            for (String fp : SILVER_FALSE_POSITIVES) {
                if (path.contains(fp)) return false;
            }
        }
        return true;
    }
}
