/*
 * Drives the Edit tab end to end. Twelve tracks make the list longer than its view, so scrolling
 * is checked first. Track 01's title, artist, cover and lyrics are then changed and saved, and its
 * cover and lyrics are removed and saved again. An unsaved draft is reset, and a save against a
 * metadata.json that does not parse must fail and leave the file untouched. Each save is checked
 * both in metadata.json on disk and in the AudioPlayer playlist that the game shares.
 */
package com.example.musicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem.DrawnText;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class EditTabTest {

        @Test
        void changesATracksMetadataFilesAndLibraryEntry(@TempDir Path runDir) throws Exception {
                Path music = TestGame.musicDir(runDir);
                // Twelve files, so Track 12 stays below the visible part of the list until it is
                // scrolled.
                for (int i = 1; i <= 12; i++)
                        TestGame.copy("tone.ogg", music.resolve(String.format("Track %02d.ogg", i)));
                TestGame.copy("cover.png", music.resolve("covers/old.png"));
                Files.createDirectories(music.resolve("lyrics"));
                Files.writeString(music.resolve("lyrics/first.txt"), "old words");
                // Only Track 01 has an entry, so it lists as "First" by "Ann" while the other
                // tracks fall back to their file names.
                Files.writeString(music.resolve("metadata.json"), "{\"tracks\": {\"Track 01.ogg\": {\"title\": \"First\","
                                + " \"artist\": \"Ann\", \"thumbnail\": \"covers/old.png\", \"lyrics\": \"lyrics/first.txt\"}}}");
                // The upper-case .JPG and the space check how the stored cover is named: the entry
                // is expected to read covers/New_Art.jpg.
                Path newCover = TestGame.copy("cover.jpg", runDir.resolve("downloads/New Art.JPG"));
                TestGame game = TestGame.start();
                game.open();
                game.click("Edit");
                game.find("Select a track to edit");
                assertFalse(game.shows("Track 12"));
                // One step down at (150, 150) brings Track 12 into view, and one step back up
                // returns the list so that "First" can be clicked.
                game.scroll(150, 150, -1);
                assertTrue(game.shows("Track 12"));
                game.scroll(150, 150, 1);

                game.click("First");
                game.find("old words");
                game.click("Ann");
                // Ctrl+A selects the whole artist field, so typing replaces "Ann" instead of
                // appending to it.
                game.key(GLFW.GLFW_KEY_A, TestGame.CTRL);
                game.type("Bob");
                DrawnText titleLabel = game.find("Title");
                // The point 2 px right of and 14 px below the Title label lies in the title field.
                // One Backspace turns "First" into "Firs", and typing "t Song" then gives "First
                // Song", so the caret must land at the end of the text.
                game.click(titleLabel.x() + 2, titleLabel.y() + 14);
                game.key(GLFW.GLFW_KEY_BACKSPACE, 0);
                game.type("t Song");
                game.drop(newCover);
                game.find("Cover selected");
                game.click("old words");
                game.key(GLFW.GLFW_KEY_A, TestGame.CTRL);
                game.type("new words");
                game.click("SAVE");
                game.find("Saved: First Song");

                JsonObject entry = entry(music);
                assertEquals("First Song", entry.get("title").getAsString());
                assertEquals("Bob", entry.get("artist").getAsString());
                assertEquals("covers/New_Art.jpg", entry.get("thumbnail").getAsString());
                // Typed lyrics go to a new file named after the audio file.
                assertEquals("new words", Files.readString(music.resolve(entry.get("lyrics").getAsString())));
                // The playlist shows the new title without a reload, read through the same player
                // instance.
                assertEquals("First Song", game.player().getPlaylist().get(0).getTitle());
                // The status line under the lyrics box does not focus it.
                game.click(titleLabel.x() + 2, game.find("SAVE").y() - 5 - 12);
                game.type("x");
                game.find("new words");

                // Both buttons drop an attachment, and the save that follows must remove the keys
                // rather than keep the old paths.
                game.click("NO COVER");
                game.click("NO LYR");
                game.click("SAVE");
                assertFalse(entry(music).has("thumbnail") || entry(music).has("lyrics"));
                assertNull(game.player().getPlaylist().get(0).getThumbnailPath());

                // Clicking the same spot puts the caret back in the title field; " draft" is
                // appended there and then discarded by RESET.
                game.click(titleLabel.x() + 2, titleLabel.y() + 14);
                game.type(" draft");
                game.click("RESET");
                game.find("Reset changes");
                assertFalse(game.shows("First Song draft"));
                game.find("First Song");

                // A metadata.json that does not parse stops the save and is left as it is.
                String broken = "{\"tracks\": {\"Track 02.ogg\": {\"title\": \"Second\"}}";
                // The root object's closing brace is missing, so parsing fails.
                Files.writeString(music.resolve("metadata.json"), broken);
                game.click("SAVE");
                game.find("Save failed: metadata.json does not parse");
                // An exact match shows that nothing was written to the file before the parse
                // failed.
                assertEquals(broken, Files.readString(music.resolve("metadata.json")));
        }

        /**
         * Re-reads the file on every call, so each assertion sees what is on disk at that moment.
         */
        private static JsonObject entry(Path music) throws IOException {
                return JsonParser.parseString(Files.readString(music.resolve("metadata.json"))).getAsJsonObject()
                                .getAsJsonObject("tracks").getAsJsonObject("Track 01.ogg");
        }
}
