/*
 * Drives the Add tab end to end through TestGame with clicks, drops, typing and keys, then reads
 * the copied files and metadata.json from disk to confirm what the import wrote. It first checks
 * two rejections: an unsupported drop and an ADD with no audio set. Next come the import itself
 * and the imported track's playback duration. It ends by checking that CLEAR empties a half-filled
 * form.
 */
package com.example.musicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem.DrawnText;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class AddTabTest {

        @Test
        void importsDroppedFilesIntoTheLibrary(@TempDir Path runDir) throws Exception {
                Path music = TestGame.musicDir(runDir);
                Path downloads = Files.createDirectories(runDir.resolve("downloads"));
                // Named so that the artist and title the form prefills after the drop both come
                // from the base name, with the underscore kept in the title.
                Path audio = TestGame.copy("tone.ogg", downloads.resolve("Some Artist - Some_Title.ogg"));
                Path cover = TestGame.copy("cover.png", downloads.resolve("art.png"));
                TestGame game = TestGame.start();
                game.open();
                game.click("Add");

                // A PDF matches none of the accepted extensions, so the drop only shows the hint,
                // and ADD then fails because no audio has been set.
                game.drop(Files.writeString(downloads.resolve("notes.pdf"), "x"));
                game.find("Drop OGG/MP3 audio, PNG/JPG cover, or TXT lyrics");
                game.click("ADD");
                game.find("Audio file, title and artist are required");

                game.drop(audio, cover);
                game.find("Some_Title");
                game.find("Some Artist");
                // Near the bottom edge of the lyrics box, which ends 8 px above the buttons.
                DrawnText clear = game.find("CLEAR");
                // The click focuses the lyrics box, so the typing that follows goes into the
                // lyrics.
                game.click(clear.x(), clear.y() - 5 - 9);
                game.type("la la");
                // Enter inside the box adds a line break, which is why the saved file must read
                // "la la\nla".
                game.key(GLFW.GLFW_KEY_ENTER, 0);
                game.type("la");
                game.click("ADD");
                game.find("Added: Some Artist - Some_Title");

                assertTrue(Files.isRegularFile(music.resolve("Some Artist - Some_Title.ogg")));
                // The entry is keyed by the audio file's own name, the same name the copy in the
                // music folder keeps.
                JsonObject entry = JsonParser.parseString(Files.readString(music.resolve("metadata.json"))).getAsJsonObject()
                                .getAsJsonObject("tracks").getAsJsonObject("Some Artist - Some_Title.ogg");
                assertEquals("Some_Title", entry.get("title").getAsString());
                assertEquals("Some Artist", entry.get("artist").getAsString());
                // The cover path is stored relative to the music folder, so it is resolved against
                // that folder before checking.
                assertTrue(Files.isRegularFile(music.resolve(entry.get("thumbnail").getAsString())));
                assertEquals("la la\nla", Files.readString(music.resolve(entry.get("lyrics").getAsString())));
                game.click("Library");
                game.click("Some_Title");
                // The copied tone.ogg must report 2 s as read from the decoder when the track was
                // loaded, within 0.01 s.
                assertEquals(2.0f, game.player().getCurrentTrack().getDuration(), 0.01f);

                // Coming back to Add with text typed into a field tests whether CLEAR wipes a form
                // left half done.
                game.click("Add");
                game.click("Required");
                game.type("half done");
                game.click("CLEAR");
                game.find("Cleared");
                assertFalse(game.shows("half done"));
        }
}
