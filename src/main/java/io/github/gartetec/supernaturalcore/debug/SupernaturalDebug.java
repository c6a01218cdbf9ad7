package io.github.gartetec.supernaturalcore.debug;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The single source of truth for all SupernaturalCore debug logging.
 *
 * <p>Categories are namespaced {@link ResourceLocation}s registered by any mod
 * via {@link #register}. On/off state persists to
 * {@code config/supernaturalcore-debug.json}.</p>
 *
 * <h3>Cheap when off</h3>
 * Debug statements can be wrapped in a guard so nothing below it is evaluated when
 * the category is disabled:
 * <pre>{@code
 * if (SupernaturalDebug.isEnabled(SupernaturalDebug.NETWORK)) {
 *     SupernaturalDebug.log(SupernaturalDebug.NETWORK, "-> {}", key);
 * }
 * }</pre>
 */
public final class SupernaturalDebug {

    private static final Logger LOG = LoggerFactory.getLogger("SupernaturalDebug");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "supernaturalcore-debug.json";

    /** All registered debug categories → short human description (insertion order). */
    private static final Map<ResourceLocation, String> CATEGORIES =
            Collections.synchronizedMap(new LinkedHashMap<>());
    /** Categories individually enabled. */
    private static final Set<ResourceLocation> ENABLED = ConcurrentHashMap.newKeySet();
    /**
     * High-volume categories. {@link #setAll} does <em>not</em> turn these on
     * implicitly; they can still be enabled individually.
     */
    private static final Set<ResourceLocation> VERBOSE = ConcurrentHashMap.newKeySet();
    /** Global switch — enable every category at once (persisted). Does not cover {@link #VERBOSE}. */
    private static volatile boolean all = false;
    private static boolean loaded = false;

    private SupernaturalDebug() {}

    // ---- Core (built-in) categories ----------------------------------------

    public static final ResourceLocation STORAGE_SYNC = registerVerbose(core("storage_sync"),
            "Storage dirty-marking and client sync packets");
    /**
     * Static fields initialize in textual order. These register calls write into CATEGORIES and
     * VERBOSE, so those collections must stay declared above the category constants, or they are
     * still null here.
     */
    public static final ResourceLocation RACE_TICK = registerVerbose(core("race_tick"),
            "Race onTick calls for players, every second");
    public static final ResourceLocation ABILITY = register(core("ability"),
            "Ability activation, toggling, cooldowns");
    public static final ResourceLocation NETWORK = registerVerbose(core("network"),
            "Custom payload traffic");
    public static final ResourceLocation SPELL = register(core("spell"),
            "Spell casting, costs, levels, consent");
    public static final ResourceLocation WARDING = register(core("warding"),
            "Ward checks against spells");

    private static ResourceLocation core(String name) {
        return ResourceLocation.fromNamespaceAndPath("supernaturalcore", name);
    }

    // ---- Registration API (any mod) -----------------------------------------

    /**
     * Register a debug category, e.g.
     * {@code public static final ResourceLocation MY_DEBUG =
     * SupernaturalDebug.register(ResourceLocation.fromNamespaceAndPath("mymod", "foo"),
     * "What this category logs");}
     */
    public static ResourceLocation register(ResourceLocation category, String description) {
        // A null description is stored as "". Registering the same id again replaces its
        // description but keeps its original position in the map.
        CATEGORIES.put(category, description == null ? "" : description);
        return category;
    }

    /**
     * Like {@link #register}, but marks the category <em>high-volume</em>: it is
     * not enabled by {@link #setAll}. It can still be enabled on its own.
     */
    public static ResourceLocation registerVerbose(ResourceLocation category, String description) {
        // Nothing ever removes an id from VERBOSE. A category registered verbose once stays
        // verbose even if it is later passed to register.
        VERBOSE.add(category);
        return register(category, description);
    }

    /** True if the category is marked high-volume (see {@link #registerVerbose}). */
    public static boolean isVerbose(ResourceLocation category) {
        return VERBOSE.contains(category);
    }

    /** All registered categories in registration order. */
    public static Map<ResourceLocation, String> categories() {
        // Read-only live view, so later registrations appear in it.
        return Collections.unmodifiableMap(CATEGORIES);
    }

    public static boolean isRegistered(ResourceLocation category) {
        return CATEGORIES.containsKey(category);
    }

    // ---- On/off -------------------------------------------------------------

    /** Whether {@code category} is currently on (the {@link #all} switch covers every <em>non-verbose</em> category). */
    public static boolean isEnabled(ResourceLocation category) {
        // Example: with all on, NETWORK (verbose) is still off unless it is in ENABLED, while
        // ABILITY is on.
        return ENABLED.contains(category) || (all && !VERBOSE.contains(category));
    }

    /** Whether the global "all" switch is on (every non-verbose category enabled). */
    public static boolean isAllEnabled() {
        return all;
    }

    /** The individually-enabled categories (excludes anything enabled solely via {@link #all}). */
    public static Set<ResourceLocation> enabled() {
        return Collections.unmodifiableSet(ENABLED);
    }

    /** Turn the global "all" switch on/off. Off also clears the individual set. */
    public static void setAll(boolean value) {
        all = value;
        // Switching all on leaves the individual set as it is. Switching it off also wipes every
        // per-category choice.
        if (!value) ENABLED.clear();
        // Every change rewrites the config file right away.
        save();
    }

    /** Set a single category. */
    public static boolean set(ResourceLocation category, boolean value) {
        if (value) ENABLED.add(category);
        else ENABLED.remove(category);
        save();
        return value;
    }

    /** Toggle a single category; returns the new state. */
    public static boolean toggle(ResourceLocation category) {
        // Reads only ENABLED. A category on solely through all is therefore added individually,
        // and it stays on while all is on.
        return set(category, !ENABLED.contains(category));
    }

    // ---- Logging --------------------------------------------------------------

    /**
     * Callers may write {@code if (SupernaturalDebug.isEnabled(CATEGORY)) {
     * SupernaturalDebug.log(CATEGORY, ...); }}; this method re-checks defensively.
     * The message is prefixed with the category path at {@code INFO}.
     */
    public static void log(ResourceLocation category, String message, Object... args) {
        if (!isEnabled(category)) return;
        // The message is concatenated into the format string, so "{}" in it is filled from args.
        LOG.info("[DEBUG:" + category.getPath() + "] " + message, args);
    }

    // ---- Persistence: config/supernaturalcore-debug.json ---------------------

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE);
    }

    /** Reads the persisted state once. */
    public static synchronized void load() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable file is not read again on a later call.
        loaded = true;
        Path path = file();
        if (!Files.isRegularFile(path)) return;
        try {
            // Any parse or type error is caught and logged. Ids added before the error stay
            // enabled.
            JsonElement root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8));
            if (!root.isJsonObject()) return;
            JsonObject obj = root.getAsJsonObject();
            // A missing "all" key means off.
            all = obj.has("all") && obj.get("all").getAsBoolean();
            if (obj.has("enabled") && obj.get("enabled").isJsonArray()) {
                for (JsonElement e : obj.getAsJsonArray("enabled")) {
                    ResourceLocation id = ResourceLocation.tryParse(e.getAsString());
                    if (id != null) {
                        ENABLED.add(id); // may reference a category that isn't registered yet
                    }
                }
            }
        } catch (Exception e) {
            LOG.warn("Failed to read {}", path, e);
        }
    }

    private static void save() {
        JsonObject obj = new JsonObject();
        obj.addProperty("all", all);
        JsonArray arr = new JsonArray();
        // ENABLED has no defined order, so entry order in the file can vary. Ids loaded from the
        // file but never registered are written back too.
        for (ResourceLocation id : ENABLED) arr.add(id.toString());
        obj.add("enabled", arr);
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(obj), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.warn("Failed to write {}", file(), e);
        }
    }
}
