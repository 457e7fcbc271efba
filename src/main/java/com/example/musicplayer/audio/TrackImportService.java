package com.example.musicplayer.audio;

import com.example.musicplayer.IngameMusicPlayer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Reads the library from config/music_player and its metadata.json, and imports new tracks into
 * it. metadata.json holds an object "tracks" keyed by audio file name, each entry with a title,
 * an artist, and cover ("thumbnail") and lyrics paths relative to the music folder.
 */
@Environment(EnvType.CLIENT)
public final class TrackImportService {

        private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

        private TrackImportService() {
        }

        public static boolean isAudioFile(Path path) {
                return hasExtension(path, ".ogg", ".mp3");
        }

        public static boolean isCoverFile(Path path) {
                return hasExtension(path, ".png", ".jpg", ".jpeg");
        }

        public static boolean isLyricsFile(Path path) {
                return hasExtension(path, ".txt");
        }

        /**
         * Copies the audio file into the music folder under its own name, replacing a file of that
         * name, and the cover and lyrics into covers/ and lyrics/ under the audio file's base
         * name. Lyrics text that is not blank is written in place of the lyrics file. The track's
         * entry in metadata.json is written anew and every other entry is kept.
         */
        public static MusicTrack importTrack(Path audioPath, Path coverPath, Path lyricsPath, String lyricsText,
                        String title, String artist) throws IOException {
                Path musicDir = getMusicDirectory();
                Path metadataFile = musicDir.resolve("metadata.json");
                Files.createDirectories(musicDir);
                // Read before anything is copied, so a metadata.json that does not parse stops the
                // import and is not overwritten.
                JsonObject root = Files.isRegularFile(metadataFile) ? readMetadata(metadataFile) : new JsonObject();
                if (!(root.get("tracks") instanceof JsonObject))
                        root.add("tracks", new JsonObject());

                String fileName = audioPath.getFileName().toString();
                String baseName = stripExtension(fileName);
                Path audioFile = musicDir.resolve(fileName);
                Files.copy(audioPath, audioFile, StandardCopyOption.REPLACE_EXISTING);

                JsonObject entry = new JsonObject();
                entry.addProperty("title", title.trim());
                entry.addProperty("artist", artist.trim());
                if (coverPath != null) {
                        String cover = "covers/" + baseName + extension(coverPath);
                        copyInto(coverPath, musicDir.resolve(cover));
                        entry.addProperty("thumbnail", cover);
                }
                boolean typedLyrics = lyricsText != null && !lyricsText.isBlank();
                if (typedLyrics || lyricsPath != null) {
                        String lyrics = "lyrics/" + baseName + ".txt";
                        if (typedLyrics) {
                                Files.createDirectories(musicDir.resolve("lyrics"));
                                Files.writeString(musicDir.resolve(lyrics), lyricsText, StandardCharsets.UTF_8);
                        } else {
                                copyInto(lyricsPath, musicDir.resolve(lyrics));
                        }
                        entry.addProperty("lyrics", lyrics);
                }
                root.getAsJsonObject("tracks").add(fileName, entry);
                Files.writeString(metadataFile, GSON.toJson(root), StandardCharsets.UTF_8);
                return track(audioFile, entry);
        }

        /**
         * Every OGG and MP3 file directly in the music folder, sorted by file name, with its
         * metadata.json entry applied. The folder is created when missing; a metadata.json that
         * does not parse is logged and left out.
         */
        static List<MusicTrack> loadLibrary() {
                Path musicDir = getMusicDirectory();
                Path metadataFile = musicDir.resolve("metadata.json");
                List<MusicTrack> library = new ArrayList<>();
                JsonObject entries = new JsonObject();
                try {
                        Files.createDirectories(musicDir);
                        if (Files.isRegularFile(metadataFile)) {
                                try {
                                        if (readMetadata(metadataFile).get("tracks") instanceof JsonObject tracks)
                                                entries = tracks;
                                } catch (RuntimeException e) {
                                        IngameMusicPlayer.LOGGER.warn("Could not read {}: {}", metadataFile, e.getMessage());
                                }
                        }
                        try (Stream<Path> files = Files.list(musicDir)) {
                                for (Path file : files.filter(file -> Files.isRegularFile(file) && isAudioFile(file))
                                                .sorted(Comparator.comparing(file -> file.getFileName().toString())).toList()) {
                                        Object entry = entries.get(file.getFileName().toString());
                                        library.add(track(file, entry instanceof JsonObject object ? object : null));
                                }
                        }
                } catch (IOException e) {
                        IngameMusicPlayer.LOGGER.error("Could not read the music folder {}", musicDir, e);
                }
                return library;
        }

        private static Path getMusicDirectory() {
                return FabricLoader.getInstance().getConfigDir().resolve("music_player");
        }

        /** Throws a RuntimeException with the parser's message when the file is not a JSON object. */
        private static JsonObject readMetadata(Path metadataFile) throws IOException {
                return JsonParser.parseString(Files.readString(metadataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        /** The track for an audio file in the music folder; without an entry the title is the file's base name. */
        private static MusicTrack track(Path audioFile, JsonObject entry) {
                Path musicDir = audioFile.getParent();
                String title = text(entry, "title");
                String cover = text(entry, "thumbnail");
                String lyrics = text(entry, "lyrics");
                return new MusicTrack(audioFile,
                                title == null || title.isBlank() ? stripExtension(audioFile.getFileName().toString()) : title,
                                text(entry, "artist"),
                                cover == null ? null : musicDir.resolve(cover),
                                lyrics == null ? null : musicDir.resolve(lyrics),
                                readDuration(audioFile));
        }

        private static String text(JsonObject entry, String key) {
                return entry != null && entry.get(key) instanceof JsonPrimitive value ? value.getAsString() : null;
        }

        /** In seconds, from the decoder's "duration" property; 0 when unknown. */
        private static float readDuration(Path audioFile) {
                try {
                        Object micros = AudioSystem.getAudioFileFormat(audioFile.toFile()).properties().get("duration");
                        return micros instanceof Long value ? value / 1_000_000.0f : 0.0f;
                } catch (UnsupportedAudioFileException | IOException e) {
                        return 0.0f;
                }
        }

        private static void copyInto(Path source, Path target) throws IOException {
                Files.createDirectories(target.getParent());
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
        }

        private static boolean hasExtension(Path path, String... extensions) {
                String name = String.valueOf(path.getFileName()).toLowerCase(Locale.ROOT);
                for (String extension : extensions) {
                        if (name.endsWith(extension))
                                return true;
                }
                return false;
        }

        private static String extension(Path path) {
                String name = path.getFileName().toString();
                return name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT);
        }

        private static String stripExtension(String fileName) {
                int dot = fileName.lastIndexOf('.');
                return dot >= 0 ? fileName.substring(0, dot) : fileName;
        }
}
