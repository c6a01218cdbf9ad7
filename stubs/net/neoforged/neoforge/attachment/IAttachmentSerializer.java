// Stand-in for NeoForge (net.neoforged.neoforge): writes an attachment with its holder and reads it back.
package net.neoforged.neoforge.attachment;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

public interface IAttachmentSerializer<S extends Tag, T> {
    T read(IAttachmentHolder holder, S tag, HolderLookup.Provider provider);

    /** A null result leaves the attachment out of the saved data. */
    @Nullable
    S write(T attachment, HolderLookup.Provider provider);
}
