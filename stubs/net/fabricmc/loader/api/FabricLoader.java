// Stand-in for Fabric Loader: the run directory's config/ folder, and the entrypoints that the
// mods on the class path name in their fabric.mod.json. The run directory is the working
// directory unless the system property game.runDir names another.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {

        private static final FabricLoader INSTANCE = new FabricLoader();

        private FabricLoader() {
        }

        public static FabricLoader getInstance() {
                return INSTANCE;
        }

        public Path getConfigDir() {
                return Path.of(System.getProperty("game.runDir", ".")).toAbsolutePath().normalize().resolve("config");
        }

        public <T> List<T> getEntrypoints(String key, Class<T> type) {
                List<T> entrypoints = new ArrayList<>();
                try {
                        for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                                JsonObject mod;
                                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                                        mod = JsonParser.parseReader(reader).getAsJsonObject();
                                }
                                if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(key))
                                        continue;
                                // Each entry must be a plain class name with a no-argument
                                // constructor. Fabric Loader also accepts an object with an
                                // adapter and value, and Class::member references; this stub does
                                // not.
                                for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                                        Class<?> entrypoint = Class.forName(name.getAsString());
                                        entrypoints.add(type.cast(entrypoint.getDeclaredConstructor().newInstance()));
                                }
                        }
                } catch (IOException | ReflectiveOperationException e) {
                        throw new IllegalStateException("Could not load the mods' " + key + " entrypoints", e);
                }
                return entrypoints;
        }
}
