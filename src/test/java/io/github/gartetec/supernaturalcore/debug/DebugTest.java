/*
 * Drives the "/supernaturalcore debug" command through the test host as the console and checks
 * three things after each step: the printed lines, the switches held by SupernaturalDebug, and the
 * JSON file it writes under the config directory. The after-each hook turns every switch off, so
 * each test starts with nothing enabled. The load test writes that file itself. It then loads
 * SupernaturalDebug a second time in a separate class loader to see what a fresh start reads from
 * it.
 */
package io.github.gartetec.supernaturalcore.debug;

import static io.github.gartetec.supernaturalcore.TestWorld.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.gartetec.supernaturalcore.TestWorld;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class DebugTest {
    /**
     * Persisted switch file; assertFile expects a boolean "all" and a string array "enabled" in
     * it.
     */
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("supernaturalcore-debug.json");

    @AfterEach
    void restore() {
        // Without this reset, a switch left on by one test would break the empty-set and
        // empty-file assertions of the next.
        SupernaturalDebug.setAll(false);
    }

    /** Runs as the console; returns the lines it printed. */
    private static List<String> run(int expected, String line) {
        List<Component> out = HOST.server().getConsoleMessages();
        // Remembering the old size lets the method return only the lines this one command printed.
        int from = out.size();
        // A null source runs the command as the console; the tests expect 1 on success and 0 on a
        // rejected name, and the command text is the failure message.
        assertEquals(expected, HOST.command(null, "/supernaturalcore debug " + line), line);
        return out.subList(from, out.size()).stream().map(Component::getString).toList();
    }

    private static void assertFile(boolean all, String... enabled) throws Exception {
        JsonObject obj = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
        assertEquals(all, obj.get("all").getAsBoolean());
        // Gathering ids into a set ignores their order in the file; calling with no ids checks for
        // an empty array.
        Set<String> ids = StreamSupport.stream(obj.getAsJsonArray("enabled").spliterator(), false)
                .map(JsonElement::getAsString).collect(Collectors.toSet());
        assertEquals(Set.of(enabled), ids);
    }

    @Test
    void onOffAndStatusPersistAndAllLeavesVerboseCategoriesOff() throws Exception {
        assertEquals(List.of("Debug supernaturalcore:spell enabled."), run(1, "on spell"));
        assertTrue(SupernaturalDebug.isEnabled(SupernaturalDebug.SPELL));
        assertFile(false, "supernaturalcore:spell");

        // Plain "on" sets the all flag: ability counts as enabled without being named, but
        // network, marked verbose, stays off until named.
        run(1, "on");
        assertFile(true, "supernaturalcore:spell");
        assertTrue(SupernaturalDebug.isEnabled(SupernaturalDebug.ABILITY));
        assertFalse(SupernaturalDebug.isEnabled(SupernaturalDebug.NETWORK));
        List<String> status = run(1, "status");
        assertEquals("Debug logging: ALL ON", status.get(0));
        assertTrue(status.containsAll(List.of(" [ON]  supernaturalcore:warding - Ward checks against spells",
                " [off] supernaturalcore:network - Custom payload traffic (verbose: name it to enable)")), status.toString());
        run(1, "on network");
        assertTrue(SupernaturalDebug.isEnabled(SupernaturalDebug.NETWORK));

        // "off all" clears the all flag and every named id, including spell and network, leaving
        // an empty list in the file.
        run(1, "off all");
        assertFile(false);
        assertFalse(SupernaturalDebug.isEnabled(SupernaturalDebug.SPELL));
        assertFalse(SupernaturalDebug.isEnabled(SupernaturalDebug.NETWORK));

        // A player source gets result 0 and the generic parse error, and nothing is switched on.
        ServerPlayer user = TestWorld.player(0);
        assertEquals(0, HOST.command(user, "/supernaturalcore debug on"));
        assertEquals("Unknown or incomplete command, see below for error", TestWorld.lastChat(user));
        assertFalse(SupernaturalDebug.isAllEnabled());
    }

    @Test
    void toggleAndCategoryNames() throws Exception {
        // Without a name, toggle flips the all flag; with a name it flips that single id.
        run(1, "toggle");
        assertTrue(SupernaturalDebug.isAllEnabled());
        assertEquals(List.of("Debug supernaturalcore:ability enabled."), run(1, "toggle ability"));
        assertEquals(Set.of(SupernaturalDebug.ABILITY), SupernaturalDebug.enabled());
        // Toggling all off also drops the named ability id, since the file afterwards lists no
        // ids.
        run(1, "toggle");
        assertFalse(SupernaturalDebug.isAllEnabled());
        assertFile(false);

        // Names match regardless of case, and the full id is accepted in quotes, as the following
        // off shows.
        run(1, "on WARDING");
        assertTrue(SupernaturalDebug.isEnabled(SupernaturalDebug.WARDING));
        assertEquals(List.of("Debug supernaturalcore:warding disabled."), run(1, "off \"supernaturalcore:warding\""));
        assertFile(false);
        // An unknown name prints an error, returns 0 and leaves the enabled set empty.
        assertEquals(List.of("Unknown debug category: bogus"), run(0, "toggle bogus"));
        assertEquals(Set.of(), SupernaturalDebug.enabled());

        // Suggestions offer "all" and full ids in the same quoted form that off accepts.
        List<String> hints = HOST.suggest(TestWorld.player(2), "/supernaturalcore debug toggle ");
        assertTrue(hints.containsAll(List.of("all", "\"supernaturalcore:spell\"", "\"supernaturalcore:network\"")), hints.toString());
    }

    @Test
    void loadReadsThePersistedSwitchesOncePerStart() throws Exception {
        HOST.server();
        Files.createDirectories(FILE.getParent());
        // The file asks for all on, plus one valid id and one string with spaces that is no valid
        // resource location.
        Files.writeString(FILE, "{\"all\": true, \"enabled\": [\"test:dbg_later\", \"Not An Id\"]}");
        // This class has already loaded once in this run, so reading the file again leaves all
        // off: the file is read only once per class instance.
        SupernaturalDebug.load();
        assertFalse(SupernaturalDebug.isAllEnabled());
        // A fresh class loader stands for the next game start.
        URL[] path = {codeOf(SupernaturalDebug.class), codeOf(Gson.class), codeOf(LoggerFactory.class),
                codeOf(LoggerFactory.getILoggerFactory().getClass())};
        // With the platform loader as parent, SupernaturalDebug, Gson and SLF4J with its binding
        // are loaded anew from their code locations, so the static state starts fresh like a new
        // game start.
        try (URLClassLoader start = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())) {
            Class<?> debug = start.loadClass(SupernaturalDebug.class.getName());
            debug.getMethod("load").invoke(null);
            assertEquals(true, debug.getMethod("isAllEnabled").invoke(null));
            // The fresh load keeps the valid id and drops "Not An Id".
            assertEquals("[test:dbg_later]", debug.getMethod("enabled").invoke(null).toString());
            // Rewriting the file and loading again in the same loader still reports all on, so the
            // second load is ignored.
            Files.writeString(FILE, "{\"all\": false}");
            debug.getMethod("load").invoke(null);
            assertEquals(true, debug.getMethod("isAllEnabled").invoke(null));
        }
    }

    /**
     * Returns the jar or directory a class came from, used to build the fresh loader's path.
     */
    private static URL codeOf(Class<?> type) {
        return type.getProtectionDomain().getCodeSource().getLocation();
    }
}
