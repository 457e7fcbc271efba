/*
 * Fills the library with twelve copies of the test tone, names one of them through metadata.json,
 * and checks the list rows, their scrolling and that clicking a row plays that track.
 */
package com.example.musicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibraryTabTest {

        @Test
        void listsTheTracksScrollsAndPlaysTheClickedOne(@TempDir Path runDir) throws Exception {
                Path music = TestGame.musicDir(runDir);
                for (int i = 1; i <= 12; i++)
                        TestGame.copy("tone.ogg", music.resolve(String.format("Track %02d.ogg", i)));
                Files.writeString(music.resolve("metadata.json"),
                                "{\"tracks\": {\"Track 01.ogg\": {\"title\": \"Sunrise\", \"artist\": \"The Band\"}}}");
                TestGame game = TestGame.start();
                game.open();

                // Track 01 shows its metadata title and artist on one row, while the others keep
                // their file names.
                assertEquals(game.find("Sunrise").y(), game.find("The Band").y());
                // 0:02 is the tone's length as the list shows it.
                game.find("0:02");
                // Ten rows fit; two turns of the wheel bring the twelfth into view.
                assertFalse(game.shows("Track 12"));
                game.scroll(300, 150, -1);
                game.render();
                game.scroll(300, 150, -1);
                assertTrue(game.shows("Track 12"));

                // Track 05 has no metadata entry, so its title is the file name without .ogg.
                game.click("Track 05");
                assertEquals("Track 05", game.player().getCurrentTrack().getTitle());
                assertTrue(game.player().isPlaying());
        }
}
