package io.github.gartetec.supernaturalcore.material;

import io.github.gartetec.supernaturalcore.damage.SupernaturalDamageTypes;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * The 8 core materials.
 *
 * <p>The {@link #id()} of each material is the token used in its tags
 * ({@code #supernaturalcore:contains_<id>}) and in its tooltip key.</p>
 */
public enum Material {

    IRON("iron", SupernaturalDamageTypes.IRON),
    SILVER("silver", SupernaturalDamageTypes.SILVER),
    IRIDIUM("iridium", SupernaturalDamageTypes.IRIDIUM),
    SALT("salt", SupernaturalDamageTypes.SALT),
    /**
     * The last four pass null, so every caller of damageType() has to handle null.
     */
    BRASS("brass", null),
    BRONZE("bronze", null),
    GOLD("gold", null),
    RADIOACTIVE("radioactive", null);

    private final String id;
    private final TagKey<Item> itemTag;
    private final TagKey<Block> blockTag;
    @Nullable
    private final ResourceKey<DamageType> damageType;

    Material(String id, @Nullable ResourceKey<DamageType> damageType) {
        this.id = id;
        // Item and block tags share one path, so SILVER resolves to
        // supernaturalcore:contains_silver in both registries. Renaming an id renames both tags
        // and the tooltip key together.
        this.itemTag = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("supernaturalcore", "contains_" + id));
        this.blockTag = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("supernaturalcore", "contains_" + id));
        this.damageType = damageType;
    }

    /** Lowercase id used for tags and tooltips. */
    public String id() { return id; }

    public TagKey<Item> itemTag() { return itemTag; }
    public TagKey<Block> blockTag() { return blockTag; }

    /**
     * The dedicated damage type for this material, or {@code null} for materials
     * that do not have their own damage type (brass, bronze, gold, radioactive).
     */
    @Nullable
    public ResourceKey<DamageType> damageType() { return damageType; }

    /** Translation key for the per-material tooltip line. */
    public String tooltipKey() {
        return "tooltip.supernaturalcore.contains." + id;
    }
}
