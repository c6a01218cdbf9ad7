// Stand-in for Minecraft (net.minecraft): English translations read from the mod's en_us.json files.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final String FILE = "assets/supernaturalcore/lang/en_us.json";
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) { this.entries = entries; }

    private static final class Holder {
        static final Language INSTANCE = load();
    }

    /** Loaded once, on first use, from every en_us.json on the class path (first file wins per key). */
    public static Language getInstance() { return Holder.INSTANCE; }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }

    public boolean has(String key) { return entries.containsKey(key); }

    /**
     * Reads only this mod's English file, keeps the first value found for each key, and skips
     * non-primitive values. Strings are kept as written, whereas Minecraft rewrites numeric format
     * codes such as %d into %s.
     */
    private static Language load() {
        Map<String, String> map = new HashMap<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = Language.class.getClassLoader();
        try {
            for (URL url : Collections.list(cl.getResources(FILE))) {
                try (InputStream in = url.openStream(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet())
                        if (e.getValue().isJsonPrimitive()) map.putIfAbsent(e.getKey(), e.getValue().getAsString());
                } catch (RuntimeException | IOException e) {
                    System.err.println("[Language] Skipping unreadable " + url + ": " + e);
                }
            }
        } catch (IOException e) {
            System.err.println("[Language] Cannot list " + FILE + ": " + e);
        }
        return new Language(map);
    }
}
