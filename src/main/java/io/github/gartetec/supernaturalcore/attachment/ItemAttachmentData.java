package io.github.gartetec.supernaturalcore.attachment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

/**
 * Data-component for a stable item-UUID, so that each physical item instance
 * is individually tracked for attachment gain, plus whether the item has been
 * used in an anvil.
 *
 * The UUID is assigned lazily by {@link ItemAttachment#getItemId} and is
 * persisted with the ItemStack.
 */
public record ItemAttachmentData(UUID itemId, boolean usedInAnvil) {

    /**
     * Sentinel for an unassigned id. ItemAttachment compares against it before generating a real
     * one.
     */
    public static final UUID EMPTY_UUID = new UUID(0L, 0L);

    public static final ItemAttachmentData EMPTY = new ItemAttachmentData(EMPTY_UUID, false);

    /**
     * Stored as the standard hyphenated string form.
     */
    private static final Codec<UUID> UUID_CODEC =
            Codec.STRING.xmap(UUID::fromString, UUID::toString);

    /**
     * Both fields are required by fieldOf, so a saved component missing either fails to decode.
     */
    public static final Codec<ItemAttachmentData> CODEC =
            RecordCodecBuilder.create(i -> i.group(
                    UUID_CODEC.fieldOf("item_id").forGetter(ItemAttachmentData::itemId),
                    Codec.BOOL.fieldOf("used_in_anvil").forGetter(ItemAttachmentData::usedInAnvil)
            ).apply(i, ItemAttachmentData::new));
}
