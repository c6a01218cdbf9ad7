// Replacement for the akosevil skill-tree mod (io.github.gartetec.akosevilskilltree), written for SupernaturalCore's calls.
package io.github.gartetec.akosevilskilltree;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * The built-in "attribute" reward: {@code {"type":"attribute","attribute":"<id>","amount":<double>,
 * "operation":"add_value"|"add_multiplied_base"|"add_multiplied_total"}} (operation optional,
 * default add_value). It adds a permanent modifier whose id is the reward's uid.
 */
final class AttributeReward implements SkillReward {
    private final JsonObject json;
    private final ResourceLocation uid;
    private final ResourceLocation attribute;
    private final double amount;
    private final AttributeModifier.Operation operation;

    AttributeReward(JsonObject json, ResourceLocation uid) {
        this.json = json;
        this.uid = uid;
        this.attribute = ResourceLocation.parse(json.get("attribute").getAsString());
        this.amount = json.get("amount").getAsDouble();
        this.operation = json.has("operation")
                ? AttributeModifier.Operation.valueOf(json.get("operation").getAsString().toUpperCase(java.util.Locale.ROOT))
                : AttributeModifier.Operation.ADD_VALUE;
    }

    /** The player's instance of the attribute, or null when unknown or absent on the player. */
    private AttributeInstance instance(ServerPlayer player) {
        return BuiltInRegistries.ATTRIBUTE.getHolder(attribute).map(player::getAttribute).orElse(null);
    }

    @Override
    public void apply(ServerPlayer player) {
        AttributeInstance inst = instance(player);
        if (inst != null && !inst.hasModifier(uid)) inst.addPermanentModifier(new AttributeModifier(uid, amount, operation));
    }

    @Override
    public void revoke(ServerPlayer player) {
        AttributeInstance inst = instance(player);
        if (inst != null) inst.removeModifier(uid);
    }

    /** E.g. "+2 supernaturalcore:max_energy", or "+50% minecraft:generic.movement_speed" for multipliers. */
    @Override
    public Component describe() {
        boolean percent = operation != AttributeModifier.Operation.ADD_VALUE;
        double v = percent ? amount * 100 : amount;
        String n = v == Math.rint(v) && Math.abs(v) < 1e15 ? Long.toString((long) v) : Double.toString(v);
        return Component.literal((v >= 0 ? "+" : "") + n + (percent ? "% " : " ") + attribute);
    }

    @Override
    public JsonObject toJson() {
        return json;
    }
}
