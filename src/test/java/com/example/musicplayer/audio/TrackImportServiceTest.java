/*
 * Checks TrackImportService against a fresh temporary run directory whose config/music_player
 * folder holds the audio files, a metadata.json of entries keyed by file name, and the covers and
 * lyrics folders. Loading the library reads that folder and tolerates a broken metadata file.
 * Importing copies a file in, rewrites its entry and keeps the others, but refuses to run when
 * metadata.json does not parse. Each test points the game.runDir property at its own directory
 * before calling the service.
 */
package com.example.musicplayer.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.musicplayer.TestGame;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackImportServiceTest {

        @TempDir
        Path runDir;
        Path music;

        @BeforeEach
        void useTheRunDirectory() {
                // This must come before any service call, because the stub FabricLoader reads this
                // property to find its config directory, which places the music folder inside the
                // temporary directory.
                System.setProperty("game.runDir", this.runDir.toString());
                this.music = this.runDir.resolve("config/music_player");
        }

        @Test
        void theLibraryIsTheAudioFilesOfTheFolderWithTheirOwnEntries() throws IOException {
                assertTrue(TrackImportService.loadLibrary().isEmpty());
                // The folder did not exist before the empty load, so loading creates it.
                assertTrue(Files.isDirectory(this.music));
                TestGame.copy("tone.mp3", this.music.resolve("b.MP3"));
                TestGame.copy("tone.ogg", this.music.resolve("a.ogg"));
                // Only files directly in the music folder count, so this subfolder file and
                // notes.txt are both left out of the two tracks expected below.
                TestGame.copy("tone.ogg", this.music.resolve("sub/c.ogg"));
                Files.writeString(this.music.resolve("notes.txt"), "not a track");
                // The b.mp3 key differs in case from the file b.MP3, so the entry must not match.
                // Entry paths are resolved against the music folder.
                Files.writeString(this.music.resolve("metadata.json"), "{\"tracks\": {"
                                + "\"a.ogg\": {\"title\": \"Alpha\", \"artist\": \"Ann\", \"thumbnail\": \"covers/a.png\", \"lyrics\": \"lyrics/a.txt\"},"
                                + "\"b.mp3\": {\"title\": \"Wrong case\"}}}");

                List<MusicTrack> library = TrackImportService.loadLibrary();
                assertEquals(2, library.size());
                // Tracks come in file-name order here, with a.ogg before b.MP3.
                MusicTrack alpha = library.get(0);
                assertEquals("Ann - Alpha", alpha.getDisplayName());
                assertEquals(this.music.resolve("covers/a.png"), alpha.getThumbnailPath());
                assertEquals(this.music.resolve("lyrics/a.txt"), alpha.getLyricsPath());
                // Durations come from the audio itself: about 2.0 s for the Ogg sample and 2.06 s
                // for the MP3 one.
                assertEquals(2.0f, alpha.getDuration(), 0.01f);
                MusicTrack beta = library.get(1);
                // With no matching entry, the title is the file name without its extension and the
                // artist is empty, so the display name is just "b" with no " - ".
                assertEquals("b", beta.getDisplayName());
                assertEquals("", beta.getArtist());
                assertNull(beta.getThumbnailPath());
                assertEquals(2.06f, beta.getDuration(), 0.01f);

                // A truncated metadata.json does not make loading fail; the entry is ignored and
                // the title falls back to the file name "a".
                Files.writeString(this.music.resolve("metadata.json"), "{\"tracks\": {");
                assertEquals("a", TrackImportService.loadLibrary().get(0).getTitle());
        }

        @Test
        void filesAreSortedByExtensionIgnoringCase() {
                // Only the last extension counts, and case is ignored. So song.ogg.txt is not
                // audio, and covers accept JPEG and PNG but not GIF.
                assertTrue(TrackImportService.isAudioFile(Path.of("x/Song.OGG")));
                assertTrue(TrackImportService.isAudioFile(Path.of("song.mp3")));
                assertFalse(TrackImportService.isAudioFile(Path.of("song.ogg.txt")));
                assertTrue(TrackImportService.isCoverFile(Path.of("art.JPEG")));
                assertTrue(TrackImportService.isCoverFile(Path.of("art.png")));
                assertFalse(TrackImportService.isCoverFile(Path.of("art.gif")));
                assertTrue(TrackImportService.isLyricsFile(Path.of("words.TXT")));
        }

        @Test
        void importingAgainReplacesTheTrackAndKeepsTheOtherEntries() throws IOException {
                Path downloads = this.runDir.resolve("downloads");
                Path audio = TestGame.copy("tone.ogg", downloads.resolve("song.ogg"));
                Path cover = TestGame.copy("cover.jpg", downloads.resolve("Art.JPG"));
                Path lyrics = Files.writeString(downloads.resolve("words.txt"), "from the file");
                Files.createDirectories(this.music);
                Files.writeString(this.music.resolve("metadata.json"), "{\"tracks\": {\"other.ogg\": {\"title\": \"Other\"}}}");

                // The first import gives a cover, which is stored as covers/song.jpg with its
                // extension lowercased, and typed lyrics.
                TrackImportService.importTrack(audio, cover, null, "typed words", "Old", "Someone");
                // Importing the same file again trims the title and artist and prefers the lyrics
                // file over blank typed text. Passing no cover removes the thumbnail from the
                // entry.
                MusicTrack track = TrackImportService.importTrack(audio, null, lyrics, " ", "  New  ", " Band ");

                assertEquals("Band - New", track.getDisplayName());
                assertEquals(this.music.resolve("song.ogg"), track.getFilePath());
                assertEquals(2.0f, track.getDuration(), 0.01f);
                assertNull(track.getThumbnailPath());
                assertEquals("from the file", Files.readString(track.getLyricsPath()));
                JsonObject tracks = JsonParser.parseString(Files.readString(this.music.resolve("metadata.json")))
                                .getAsJsonObject().getAsJsonObject("tracks");
                assertEquals("Other", tracks.getAsJsonObject("other.ogg").get("title").getAsString());
                JsonObject entry = tracks.getAsJsonObject("song.ogg");
                assertEquals("New", entry.get("title").getAsString());
                assertEquals("lyrics/song.txt", entry.get("lyrics").getAsString());
                assertFalse(entry.has("thumbnail"));
                // The first import's cover file stays on disk even though the entry no longer
                // names it.
                assertTrue(Files.isRegularFile(this.music.resolve("covers/song.jpg")));
        }

        @Test
        void aMetadataFileThatDoesNotParseStopsTheImport() throws IOException {
                Path audio = TestGame.copy("tone.ogg", this.runDir.resolve("downloads/song.ogg"));
                Files.createDirectories(this.music);
                Files.writeString(this.music.resolve("metadata.json"), "{ broken");

                // metadata.json is parsed before anything is copied, so the failure leaves it as
                // written and puts no audio in the music folder.
                assertThrows(RuntimeException.class, () -> TrackImportService.importTrack(audio, null, null, "", "T", "A"));
                assertEquals("{ broken", Files.readString(this.music.resolve("metadata.json")));
                assertFalse(Files.exists(this.music.resolve("song.ogg")));
        }
}
