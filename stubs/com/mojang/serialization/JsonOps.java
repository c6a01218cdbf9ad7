// Replacement for DataFixerUpper (com.mojang.serialization), written for SupernaturalCore's calls; not Mojang's code.
package com.mojang.serialization;

/** Marker for the one supported data form: Gson's JsonElement. */
public final class JsonOps {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}
}
