// Replacement for the Curios API (top.theillusivec4.curios.api), written for SupernaturalCore's calls.
package top.theillusivec4.curios.api.type.capability;

import net.neoforged.neoforge.items.IItemHandlerModifiable;

/** An entity's curios inventory: all of its curios slots as one flat item handler. */
public interface ICuriosItemHandler {
    IItemHandlerModifiable getEquippedCurios();
}
